package com.garrotia.projectx.dungeon.server.logic;

import com.garrotia.config.ConfigManager;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DefenseConfig;
import com.garrotia.projectx.dungeon.config.DepthScaleConfig;
import com.garrotia.projectx.dungeon.data.DepthCodes.DefaultScale;
import com.garrotia.projectx.dungeon.server.DepthUtil;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.dungeon.util.DamageSummary.DamageType;
import com.garrotia.projectx.dungeon.util.DefenseModifier;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActiveLogic;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.ConditionLogic;
import com.garrotia.tudey.server.logic.Logic;
import com.garrotia.tudey.shape.Segment;
import com.garrotia.tudey.shape.ShapeElement;

import java.util.Map;

/**
 * Base class for logic that implements defense abilities.
 */
public abstract class DefenseLogic extends Logic
{
    /**
     * A flat defense of a given type.
     */
    public static class Base extends DefenseLogic
    {
        @Override
        protected void doApply (int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            // The configured amount is adjusted by the modifier, if any, before it is added under
            // the config's damage type.
            DefenseConfig.Base cfg = (DefenseConfig.Base) _config;
            float amount = _modifier == null ? cfg.amount : _modifier.modifyDefense(cfg.amount);
            res.addDefense(cfg.getType(), amount);
        }
    }

    /**
     * Defense that scales with depth between a start and end value.
     */
    public static class DepthBase extends DefenseLogic
    {
        @Override
        protected void doApply (int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            // Unlike DepthScale, the amount is recomputed on every hit, so it follows the source's
            // depth at the time of the hit.
            DefenseConfig.DepthBase cfg = (DefenseConfig.DepthBase) _config;
            // This is a linear scale from amount at startDepth to endAmount at endDepth; for
            // example, 10 to 30 over depths 0 to 10 gives 20 at depth 5.
            float amount = DepthUtil.scaleForDepth(_scenemgr, _source, (float)cfg.amount, (float)cfg.endAmount,
                    cfg.startDepth, cfg.endDepth, DefaultScale.LINEAR);
            if (_modifier != null) {
                amount = _modifier.modifyDefense(amount);
            }
            res.addDefense(cfg.getType(), amount);
        }
    }

    /**
     * Removes statuses.
     */
    public static class Status extends DefenseLogic
    {
        @Override
        protected void doApply (int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            DefenseConfig.Status cfg = (DefenseConfig.Status)_config;
            // This strips the masked statuses from the incoming summary rather than adding any
            // defense.
            res.remove(_scenemgr.getConfigManager(), cfg.mask, cfg.conditionMask);
        }
    }

    /**
     * Adds resistance to statuses.
     */
    public static class StatusResist extends DefenseLogic
    {
        /**
         * Status resistance is reported only through internalResist, so applying this defense
         * changes nothing in the summary.
         */
        @Override
        protected void doApply (int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            // noop
        }

        @Override
        protected int internalResist (int mask, int resist)
        {
            DefenseConfig.StatusResist cfg = (DefenseConfig.StatusResist)_config;

            // only add our resist for conditions in our mask; the modifier starts from a fresh total
            int nresist = 0;
            if ((mask & cfg.conditionMask) != 0) {
                int ourResist = getResist();
                // For example, with no modifier, a resist of 5 and an overlapping mask, a call
                // from getResistance returns 0 + 5 + 0 = 5.
                resist += (_modifier == null) ? ourResist : _modifier.modifyResistance(ourResist);
            }

            return resist + super.internalResist(mask, nresist);
        }

        /**
         * Returns the resist amount given at current depth.
         */
        protected int getResist ()
        {
            DefenseConfig.StatusResist cfg = (DefenseConfig.StatusResist)_config;
            return cfg.resist;
        }
    }

    /**
     * Adds depth-based resistance to statuses.
     */
    public static class DepthStatusResist extends StatusResist
    {
        @Override
        protected int getResist ()
        {
            DefenseConfig.DepthStatusResist cfg = (DefenseConfig.DepthStatusResist)_config;
            return DepthUtil.scaleForDepth(_scenemgr, _source, cfg.resist, cfg.endResist,
                    cfg.startDepth, cfg.endDepth, DefaultScale.LINEAR);
        }
    }

    /**
     * A compound defense entry that combines one or more sub-defenses.
     */
    public static class Compound extends DefenseLogic
    {
        @Override
        protected void doApply (int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            for (DefenseLogic defense : _defenses) {
                defense.apply(timestamp, damage, creator, origin, res);
            }
        }

        @Override
        protected int internalResist (int mask, int resist)
        {
            // Each wrapped defense receives the same incoming total, and their results are summed
            // together with this entry's own modifier resistance.
            int nresist = 0;
            for (DefenseLogic defense : _defenses) {
                nresist += defense.internalResist(mask, resist);
            }
            return nresist + super.internalResist(mask, resist);
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);

            // This pairs wrapped defenses by index, so the source must have been built from a
            // config with the same defenses in the same order.
            DefenseLogic[] sdefenses = ((Compound)source)._defenses;
            for (int ii = 0; ii < _defenses.length; ii++) {
                _defenses[ii].transfer(sdefenses[ii], refs);
            }
        }

        @Override
        protected void didInit ()
        {
            DefenseConfig[] configs = ((DefenseConfig.Compound)_config).defenses;
            _defenses = new DefenseLogic[configs.length];
            for (int ii = 0; ii < configs.length; ii++) {
                // Every wrapped defense shares this entry's modifier, so each applies it on its
                // own as well.
                _defenses[ii] = createDefense(_scenemgr, configs[ii], _source, _modifier);
            }
        }

        /** The wrapped defenses. */
        protected DefenseLogic[] _defenses;
    }

    /**
     * A conditional defense logic entry, one that delegates to a wrapped logic if its condition
     * is satisfied.
     */
    public abstract static class BaseConditional extends DefenseLogic
    {
        /**
         * Returns whether this conditional defense is satisfied given the current context.
         *
         * @param damage the applied damage event, if any.
         * @param creator the target of the applied damage event.
         * @param origin the origin of the damage application, if applicable.
         * @param res the result of the damage event before this defense was applied.
         */
        public abstract boolean isSatisfied (
            int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res);

        @Override
        protected void doApply (int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            if (isSatisfied(timestamp, damage, creator, origin, res)) {
                _defense.apply(timestamp, damage, creator, origin, res);
            }
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            // The wrapped defense's state is carried over from the source's wrapped defense at the
            // same position.
            _defense.transfer(((BaseConditional)source)._defense, refs);
        }

        @Override
        protected void didInit ()
        {
            // Conditional calls this through super.didInit before it creates its condition.
            _defense = createDefense(_scenemgr, ((DefenseConfig.BaseConditional)_config).defense, _source, _modifier);
        }

        /** The wrapped defense logic. */
        protected DefenseLogic _defense;
    }

    /**
     * Conditional satisfied when the segment from the origin to the nearest point on the target
     * intersects the configured shape.
     */
    public static class IntersectShape extends BaseConditional
    {
        @Override
        public boolean isSatisfied (
                int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            DefenseConfig.IntersectShape cfg = (DefenseConfig.IntersectShape) _config;
            // This is never satisfied without an origin or when the target is not an actor.
            if (origin != null && creator instanceof ActorLogic) {
                ShapeElement targetShape = ((ActorLogic)creator).getShapeElement();
                Vector2f nearPoint = new Vector2f();
                targetShape.getNearestPoint(origin, nearPoint);
                // The configured shape is moved into the target's transform and tested against the
                // segment from the origin to the nearest point on the target.
                return cfg.shape.getShape().transform(targetShape.getTransform())
                        .intersects(new Segment(origin, nearPoint));
            }
            return false;
        }
    }

    /**
     * Simple probability conditional.
     */
    public static class Optional extends BaseConditional
    {
        @Override
        public boolean isSatisfied (
                int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            DefenseConfig.Optional optional = (DefenseConfig.Optional) _config;
            // This is rolled again on every hit, so a probability of 0.25 passes about one hit in
            // four.
            return FloatMath.random() < optional.probability;
        }
    }

    /**
     * Conditional that checks a condition against the damage's ultimate source.
     */
    public static class Conditional extends BaseConditional
    {
        @Override
        public boolean isSatisfied (
                int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            // Without a damage event there is no ultimate source to check, so the condition is
            // not satisfied.
            return damage != null && _condition.isSatisfied(damage.getUltimateSource());
        }

        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);
            _condition.transfer(((Conditional)source)._condition, refs);
        }

        @Override
        protected void didInit ()
        {
            super.didInit();
            _condition = createCondition(((DefenseConfig.Conditional)_config).condition, _source);
        }

        /** The wrapped condition logic. */
        protected ConditionLogic _condition;
    }

    /**
     * Total defense, nullification of all damage.
     */
    /**
     * No defense: applying it changes nothing.
     */
    public static class None extends DefenseLogic
    {
        @Override
        protected void doApply (int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
        }
    }

    public static class Total extends DefenseLogic
    {
        @Override
        protected void doApply (int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            // This runs only when the Total entry is applied, so a Total wrapped in a conditional
            // nullifies only the hits that satisfy the condition.
            res.scaleAllDamage(-1, 0.0f); // scale all damage to zero
            res.removeAll(); // and remove all bonus effects
        }
    }

    /**
     * Depth-based defense of a single type.
     */
    public static class DepthScale extends DefenseLogic
    {
        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);

            DepthScale dsource = (DepthScale) source;
            // The amount is fixed at init from the depth at that time, so transfer copies it
            // instead of recomputing it.
            _amount = dsource._amount;
        }

        @Override
        protected void doApply (int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            DefenseConfig.DepthScale cfg = (DefenseConfig.DepthScale) _config;
            float amount = _modifier == null ? _amount : _modifier.modifyDefense(_amount);
            res.addDefense(cfg.type, amount);
        }

        @Override
        protected void didInit ()
        {
            DefenseConfig.DepthScale cfg = (DefenseConfig.DepthScale) _config;
            ConfigManager cfgmgr = _scenemgr.getConfigManager();
            DepthScaleConfig depthScale = cfgmgr.getConfig(DepthScaleConfig.class, cfg.depthScale);
            // If the depth scale config is missing, the amount stays 0.
            if (depthScale != null) {
                int depth = DepthUtil.getDepth(_scenemgr, _source);
                // Without a modifier, the value is looked up at rarity 0.
                int rarity = _modifier == null ? 0 : _modifier.getRarity();
                _amount = depthScale.getValue(cfgmgr, depth, rarity);
            }
        }

        /** The depth-scaled defense amount. */
        protected float _amount;
    }

    /**
     * Depth-based defense of specific monster favored types.
     */
    public static class DepthScaleMonster extends DefenseLogic
    {
        @Override
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);

            DepthScaleMonster dsource = (DepthScaleMonster) source;
            _normal = dsource._normal;
            _piercing = dsource._piercing;
            _elemental = dsource._elemental;
            _shadow = dsource._shadow;
        }

        @Override
        protected void doApply (int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
        {
            // Each type's value was computed once at init, and the modifier adjusts each one
            // separately on every hit.
            res.addDefense(DamageType.NORMAL, _modifier == null ? _normal : _modifier.modifyDefense(_normal));
            res.addDefense(DamageType.PIERCING, _modifier == null ? _piercing : _modifier.modifyDefense(_piercing));
            res.addDefense(DamageType.SHADOW, _modifier == null ? _shadow : _modifier.modifyDefense(_shadow));
            res.addDefense(DamageType.ELEMENTAL, _modifier == null ? _elemental : _modifier.modifyDefense(_elemental));
        }

        @Override
        protected void didInit ()
        {
            DefenseConfig.DepthScaleMonster cfg = (DefenseConfig.DepthScaleMonster) _config;
            ConfigManager cfgmgr = _scenemgr.getConfigManager();

            int depth = DepthUtil.getDepth(_scenemgr, _source);
            int rarity = _modifier == null ? 0 : _modifier.getRarity();

            // get individual types
            DepthScaleConfig depthScale = cfgmgr.getConfig(DepthScaleConfig.class, cfg.normal);
            // A missing depth scale config for any type gives 0 defense for that type.
            _normal = depthScale == null ? 0.0f : depthScale.getValue(cfgmgr, depth, rarity);

            depthScale = cfgmgr.getConfig(DepthScaleConfig.class, cfg.piercing);
            _piercing = depthScale == null ? 0.0f : depthScale.getValue(cfgmgr, depth, rarity);

            depthScale = cfgmgr.getConfig(DepthScaleConfig.class, cfg.elemental);
            _elemental = depthScale == null ? 0.0f : depthScale.getValue(cfgmgr, depth, rarity);

            depthScale = cfgmgr.getConfig(DepthScaleConfig.class, cfg.shadow);
            _shadow = depthScale == null ? 0.0f : depthScale.getValue(cfgmgr, depth, rarity);
        }

        /** Base defense amount per type. */
        protected float _normal, _piercing, _elemental, _shadow;
    }

    /**
     * Creates a defense source from the supplied config.
     */
    public static DefenseLogic createDefense (TudeySceneManager scenemgr, DefenseConfig config, ActiveLogic source)
    {
        return createDefense(scenemgr, config, source, null);
    }

    /**
     * Creates a defense source from the supplied config.
     */
    public static DefenseLogic createDefense (
        TudeySceneManager scenemgr, DefenseConfig config, ActiveLogic source, DefenseModifier modifier)
    {
        // Callers must handle null, which is returned for a null config or when the scene manager
        // cannot create the logic class.
        if (config == null) {
            return null;
        }

        // create the logic based on the defense config class
        DefenseLogic logic = (DefenseLogic)scenemgr.createLogic(config.getLogicClassName());
        if (logic == null) {
            return null;
        }
        // init runs didInit, so any state built there exists before the logic is returned.
        logic.init(scenemgr, config, source, modifier);
        return logic;
    }

    /**
     * Initializes this defense source.
     *
     * @param config the defense configuration.
     * @param source the source of the defense.
     */
    public void init (TudeySceneManager scenemgr, DefenseConfig config, ActiveLogic source, DefenseModifier modifier)
    {
        super.init(scenemgr);
        // These fields must be set before didInit, since subclasses read them while building
        // wrapped logic and depth values.
        _config = config;
        _source = source;
        _modifier = modifier;
        didInit();
    }


    /**
     * Applies this defense source, adding the defense amount and any bonuses to the aggregate object passed.
     *
     * @param timestamp the simulation timestamp.
     * @param damage the event causing the damage, if any.
     * @param creator the target of the applied damage.
     * @param origin the origin of the damage application.
     * @param res the aggregate result to populate.
     */
    public void apply (int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res)
    {
        doApply(timestamp, damage, creator, origin, res);
        // The modifier's own defense bonus is applied after the entry's effect, at the source's
        // current depth and the modifier's rarity.
        if (_modifier != null) {
            ConfigManager cfgmgr = _scenemgr.getConfigManager();
            int depth = DepthUtil.getDepth(_scenemgr, _source);
            _modifier.applyDefense(cfgmgr, res, depth, _modifier.getRarity());
        }
    }

    /**
     * Retrieves the resistance of this source.
     */
    public int getResistance (int mask)
    {
        // The total starts at zero, so the result is only what this entry and its wrapped entries
        // contribute.
        return internalResist(mask, 0);
    }

    @Override
    public Vector2f getTranslation ()
    {
        return _source.getTranslation();
    }

    @Override
    public float getRotation ()
    {
        return _source.getRotation();
    }

    /**
     * Computes and applies the effect of this defense source given the supplied parameters.
     */
    protected abstract void doApply (
        int timestamp, DamageLogic damage, Logic creator, Vector2f origin, DamageSummary res);

    /**
     * Hook for anything needing done in init.
     */
    protected void didInit () {
        // noop
    }

    /**
     * Computes the resistance value for the provided condition mask, added to the running total. Wrapper
     * logics should add to the previous (passed) value.
     */
    protected int internalResist (int mask, int resist)
    {
        if (_modifier != null) {
            // Wrapper entries add their own results to this value, so the modifier's resistance is
            // counted once per entry.
            return _modifier.getResistance(mask, resist);
        } else
        {
            return 0;
        }
    }

    /** The defense configuration. */
    protected DefenseConfig _config;

    /** The object containing us. */
    protected ActiveLogic _source;

    /** Any modifier that has been applied to this logic. */
    protected DefenseModifier _modifier;

}
