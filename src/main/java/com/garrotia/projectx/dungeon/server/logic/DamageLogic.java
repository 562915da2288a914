package com.garrotia.projectx.dungeon.server.logic;

import com.google.inject.Inject;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.dungeon.config.DamageConfig;
import com.garrotia.projectx.dungeon.config.DepthScaleConfig;
import com.garrotia.projectx.dungeon.server.DepthUtil;
import com.garrotia.projectx.dungeon.util.DamageModifier;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.Logic;

import java.util.Map;

/**
 * Abstract base class for damage logics.
 */
public abstract class DamageLogic extends Logic
{
    /**
     * Base damage.
     */
    public static class Base extends DamageLogic
    {
        @Override // documentation inherited
        public int getSensorFlags ()
        {
            return ((DamageConfig.Base)_config).flags;
        }

        @Override // documentation inherited
        protected void populate (int timestamp, Damageable target, DamageSummary summary)
        {
            DamageConfig.Base config = (DamageConfig.Base)_config;
            summary.addDamage(
                config.flags, config.getType(), config.amount, config.shouldReact,
                config.majorReact);
        }
    }

    /**
     * Base depth-based damage.
     */
    public static class DepthBase extends Base
    {
        @Override // documentation inherited
        protected void populate (int timestamp, Damageable target, DamageSummary summary)
        {
            DamageConfig.DepthBase config = (DamageConfig.DepthBase)_config;
            summary.addDamage(
                config.flags, config.getType(), getAmount(), config.shouldReact, config.majorReact);
        }

        /**
         * Returns the scaled amount.
         */
        protected float getAmount ()
        {
            DamageConfig.DepthBase config = (DamageConfig.DepthBase)_config;
            return DepthUtil.scaleForDepth(
                _scenemgr, getUltimateSource(), config.amount, config.endAmount, config.startDepth,
                config.endDepth, config.scale);

        }
    }

    /**
     * Multiple depth-based damage.
     */
    public static class DepthMulti extends DepthBase
    {
        @Override // documentation inherited
        protected void populate (int timestamp, Damageable target, DamageSummary summary)
        {
            DamageConfig.DepthMulti config = (DamageConfig.DepthMulti)_config;
            // The depth-scaled amount is passed through getModifiedDamage with 0.5 and added
            // twice, once per damage type.
            float amount = DamageSummary.getModifiedDamage(getAmount(), 0.5f);
            summary.addDamage(
                config.flags, config.damageType1, amount, config.shouldReact, config.majorReact);
            summary.addDamage(
                config.flags, config.damageType2, amount, config.shouldReact, config.majorReact);
        }
    }

    /**
     * Depth scale.
     */
    public static class DepthScale extends DamageLogic
    {
        @Override // documentation inherited
        public int getSensorFlags ()
        {
            return ((DamageConfig.DepthScale)_config).flags;
        }

        @Override // documentation inherited
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);

            _amount = ((DepthScale)source)._amount;
        }

        @Override // documentation inherited
        protected void populate (int timestamp, Damageable target, DamageSummary summary)
        {
            DamageConfig.DepthScale config = (DamageConfig.DepthScale)_config;
            // Negative infinity means the amount has not been calculated yet; populate calculates
            // it if it runs before the posted runnable.
            if (_amount == Float.NEGATIVE_INFINITY) {
                _amount = calculateAmount();
            }
            summary.addDamage(
                config.flags, config.type, _amount, config.shouldReact, config.majorReact);
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            super.didInit();
            // The calculation is posted to run later rather than inside didInit.
            _omgr.postRunnable(new Runnable() {
                public void run () {
                    _amount = calculateAmount();
                }
            });
        }

        /**
         * Calculates the scaled damage amount.
         */
        protected float calculateAmount ()
        {
            // Zero is the fallback amount when the depth-scale config cannot be found.
            float amount = 0f;
            DamageConfig.DepthScale config = (DamageConfig.DepthScale)_config;
            return getDepthValue(config.depthScale, amount);
        }

        /**
         * Gets the scaled value for the current depth.
         */
        protected float getDepthValue (ConfigReference<DepthScaleConfig> ref, float def)
        {
            ConfigManager cfgmgr = _scenemgr.getConfigManager();
            DepthScaleConfig depthScale = cfgmgr.getConfig(DepthScaleConfig.class, ref);
            if (depthScale != null) {
                Logic logic = getUltimateSource();
                // A source that is not an UltimateSource counts as rarity 0.
                int rarity = (logic instanceof UltimateSource) ?
                    ((UltimateSource)logic).getRarity() : 0;
                int depth = getDepth();
                return depthScale.getValue(cfgmgr, depth, rarity);
            }
            return def;
        }

        /** The scaled damage amount. */
        protected float _amount = Float.NEGATIVE_INFINITY;

        /** The dobject manager for running later. */
        @Inject protected PresentsDObjectMgr _omgr;
    }

    /**
     * Depth scale with multiple configurable amounts.
     */
    public static class DepthScaleMulti extends DepthScale
    {
        @Override // documentation inherited
        protected void populate (int timestamp, Damageable target, DamageSummary summary)
        {
            super.populate(timestamp, target, summary);
            DamageConfig.DepthScaleMulti config = (DamageConfig.DepthScaleMulti)_config;
            summary.addDamage(
                config.flags, config.type2, _samount, config.shouldReact, config.majorReact);
        }

        @Override // documentation inherited
        protected float calculateAmount ()
        {
            float amount = super.calculateAmount();
            // With a zero amount the second-type amount stays at negative infinity.
            if (amount > 0f) {
                DamageConfig.DepthScaleMulti config = (DamageConfig.DepthScaleMulti)_config;
                // The split defaults to 0.5 when no split-depth config is found.
                float split = getDepthValue(config.splitDepth, 0.5f);
                // Each part of a partial split gets the tweak added, so for a split of 0.5 each
                // side uses 0.52; a split of 0 or 1 gets no offset, and each factor is capped at
                // 1.
                float offset = (split < 1f && split > 0f) ? TWEAK : 0f;
                _samount = DamageSummary.getModifiedDamage(amount, Math.min(1f, 1f - split + offset));
                amount = DamageSummary.getModifiedDamage(amount, Math.min(1f, split + offset));
            }
            return amount;
        }

        /** The second-type scaled damage amount. */
        protected float _samount = Float.NEGATIVE_INFINITY;

        /** A small offset added to both parts of a partial split. */
        protected static final float TWEAK = 0.02f;
    }

    /**
     * A status-inflicting damage that is not applied to its own source.
     */
    public static class ExclusiveStatus extends DamageLogic
    {
        @Override // documentation inherited
        protected void populate (int timestamp, Damageable target, DamageSummary summary)
        {
            DamageConfig.Status config = (DamageConfig.Status)_config;
            // The status is skipped when the target is this damage's own source.
            if (config.statusCondition != null && target != _source) {
                summary.add(config.flags, config.statusCondition);
            }
        }
    }

    /**
     * A status-inflicting damage.
     */
    public static class Status extends DamageLogic
    {
        @Override // documentation inherited
        protected void populate (int timestamp, Damageable target, DamageSummary summary)
        {
            DamageConfig.Status config = (DamageConfig.Status)_config;
            if (config.statusCondition != null) {
                summary.add(config.flags, config.statusCondition);
            }
        }
    }

    /**
     * A compound of multiple damages.
     */
    public static class Compound extends DamageLogic
    {
        @Override // documentation inherited
        public int getSensorFlags ()
        {
            int flags = 0;
            for (DamageLogic damage : _damages) {
                flags |= damage.getSensorFlags();
            }
            return flags;
        }

        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            boolean ret = false;
            for (DamageLogic damage : _damages) {
                // Every sub-damage executes; the call is written first so a true result does not
                // short-circuit the rest.
                ret = damage.execute(timestamp, activator) || ret;
            }
            return ret;
        }

        @Override // documentation inherited
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);

            DamageLogic[] sdamages = ((Compound)source)._damages;
            // Sub-damages are matched by index, so the source must have been built from the same
            // config list.
            for (int ii = 0; ii < _damages.length; ii++) {
                _damages[ii].transfer(sdamages[ii], refs);
            }
        }

        @Override // documentation inherited
        protected void populate (int timestamp, Damageable target, DamageSummary summary)
        {
            for (DamageLogic damage : _damages) {
                damage.populate(timestamp, target, summary);
            }
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            DamageConfig[] configs = ((DamageConfig.Compound)_config).damages;
            _damages = new DamageLogic[configs.length];
            for (int ii = 0; ii < configs.length; ii++) {
                // Sub-damages share this damage's source rather than pointing back to the
                // compound.
                _damages[ii] = createDamage(_scenemgr, configs[ii], _source);
            }
        }

        /** The compound damages. */
        protected DamageLogic[] _damages;
    }

    /**
     * A damage applied with some probability.
     */
    public static class Optional extends DamageLogic
    {
        @Override // documentation inherited
        public int getSensorFlags ()
        {
            return _damage.getSensorFlags();
        }

        @Override // documentation inherited
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            _damage.transfer(((Optional)source)._damage, refs);
        }

        @Override // documentation inherited
        protected void populate (int timestamp, Damageable target, DamageSummary summary)
        {
            // The chance is rolled again on each populate, not once at creation.
            if (FloatMath.random() < ((DamageConfig.Optional)_config).probability) {
                _damage.populate(timestamp, target, summary);
            }
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            _damage = createDamage(_scenemgr, ((DamageConfig.Optional)_config).damage, _source);
        }

        /** The base damage. */
        protected DamageLogic _damage;
    }

    /**
     * A damage that executes an action.
     */
    public static class Action extends DamageLogic
    {
        @Override // documentation inherited
        public boolean execute (int timestamp, Logic activator)
        {
            return _action.execute(timestamp, activator);
        }

        @Override // documentation inherited
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            _action.transfer(((Action)source)._action, refs);
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            // The action is created with the ultimate source, not the direct source.
            _action = createAction(((DamageConfig.Action)_config).action, getUltimateSource());
        }

        @Override // documentation inherited
        protected void populate (int timestamp, Damageable target, DamageSummary summary)
        {
            // nothing to populate
        }

        /** The action that will be executed. */
        protected ActionLogic _action;
    }

    /**
     * Creates a damage logic object from the passed config.
     */
    public static DamageLogic createDamage (
        TudeySceneManager scenemgr, DamageConfig config, Logic source)
    {
        // An unknown logic class yields null, so callers must handle a missing damage.
        DamageLogic logic = (DamageLogic)scenemgr.createLogic(config.getLogicClassName());
        if (logic == null) {
            return null;
        }
        logic.init(scenemgr, config, source);
        return logic;
    }

    /**
     * Initializes this logic.
     */
    public void init (TudeySceneManager scenemgr, DamageConfig config, Logic source)
    {
        super.init(scenemgr);
        _config = config;
        _source = source;
        didInit();
    }

    /**
     * Returns the ultimate source pointer for this damage's logic object.
     */
    public Logic getUltimateSource ()
    {
        return DepthUtil.getUltimateSource(_source);
    }

    /**
     * Inflicts this damage object upon the specified target.
     *
     * @return true if the damage inflicted was successful, false if not.
     */
    public boolean inflict (int timestamp, Vector2f origin, Logic target)
    {
        return target instanceof Damageable &&
            inflict(timestamp, origin, (Damageable)target, new DamageSummary());
    }

    /**
     * Inflicts this damage object upon the specified target, with summary.
     */
    public boolean inflict (
        int timestamp, Vector2f origin, Damageable target, DamageSummary summary)
    {
        // Populate comes first, then source modifiers, and only then does the target see the
        // summary.
        populate(timestamp, target, summary);
        modify(summary);
        return target.damage(timestamp, origin, this, summary);
    }

    /**
     * Attempts to execute the underlying action.
     */
    public boolean execute (int timestamp, Logic activator)
    {
        return false;
    }

    /**
     * Returns the sensor flags to apply to sensors using this damage.
     */
    public int getSensorFlags ()
    {
        return 0;
    }

    @Override // documentation inherited
    public Vector2f getTranslation ()
    {
        return _source.getTranslation();
    }

    @Override // documentation inherited
    public float getRotation ()
    {
        return _source.getRotation();
    }

    /**
     * Called when this logic is initialized.
     */
    protected void didInit ()
    {
        // nothing by default
    }

    /**
     * Populates a damage summary to be applied.
     */
    protected abstract void populate (int timestamp, Damageable target, DamageSummary summary);

    /**
     * Applies the first {@link DamageModifier} in the source chain to the summary.
     */
    protected void modify (DamageSummary summary)
    {
        modify(summary, _source);
    }

    /**
     * Walks up the source chain and applies only the first DamageModifier found; the walk stops
     * when nextSource returns null.
     */
    protected void modify (DamageSummary summary, Logic source)
    {
        // if it's a damage modifier, modify it; otherwise, see if it has a source
        if (source instanceof DamageModifier) {
            ((DamageModifier)source).modifyDamage(summary, getDepth(), (Class)null, false);
        } else {
            source = DepthUtil.nextSource(source);
            if (source != null) {
                modify(summary, source);
            }
        }
    }

    /**
     * Returns the depth of the ultimate source object's actor.
     */
    protected int getDepth ()
    {
        return DepthUtil.getDepth(_scenemgr, getUltimateSource());
    }

    /** The logic configuration. */
    protected DamageConfig _config;

    /** The source of this damage. */
    protected Logic _source;
}
