package com.garrotia.projectx.dungeon.server.logic;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.projectx.dungeon.config.AttackConfig;
import com.garrotia.projectx.dungeon.config.FireActionConfig;
import com.garrotia.projectx.dungeon.data.ImmutableStatusModifiers;
import com.garrotia.projectx.dungeon.util.DamageModifier;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.LevelItem;
import com.garrotia.tudey.config.EffectConfig;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActionLogic;
import com.garrotia.tudey.server.logic.ActiveLogic;
import com.garrotia.tudey.server.logic.ActivityLogic;
import com.garrotia.tudey.server.logic.ConditionLogic;
import com.garrotia.tudey.server.logic.Logic;

import java.util.List;
import java.util.Map;

/**
 * Handles the execution of an attack.
 */
public class AttackLogic extends ActivityLogic
    implements DamageModifier
{
    /**
     * Used to create one of the {@link AttackLogic} class types as specified by
     * {@link AttackConfig.Original#getLogicClassName()}.
     *
     * @param scenemgr the scene manager
     * @param ref the reference to the attack configuration
     * @param source the source of the attack, if any
     * @param item the item used in the attack, if any
     * @param attackSpeed the attack speed modifier
     * @return the attack logic instance
     */
    public static AttackLogic createAttack (
            TudeySceneManager scenemgr, ConfigReference<AttackConfig> ref,
            ActiveLogic source, LevelItem item, float attackSpeed)
    {
        if (ref == null) {
            return null;
        }
        AttackConfig config =
                scenemgr.getConfigManager().getConfig(AttackConfig.class, ref);
        AttackConfig.Original original = config == null ? null
                : config.getOriginal(scenemgr.getConfigManager());
        return createAttack(scenemgr, original, source, item, attackSpeed);
    }

    /**
     * Used to create one of the {@link AttackLogic} class types as specified by
     * {@link AttackConfig.Original#getLogicClassName()}, with default attack speed.
     *
     * @param scenemgr the scene manager
     * @param original the original attack configuration
     * @param source the source of the attack, if any
     * @param item the item used in the attack, if any
     * @return the attack logic instance
     */
    public static AttackLogic createAttack (
            TudeySceneManager scenemgr, AttackConfig.Original original,
            ActiveLogic source, LevelItem item)
    {
        return createAttack(scenemgr, original, source, item, 1f);
    }

    /**
     * Used to create one of the {@link AttackLogic} class types as specified by
     * {@link AttackConfig.Original#getLogicClassName()}.
     *
     * @param scenemgr the scene manager
     * @param original the original attack configuration
     * @param source the source of the attack, if any
     * @param item the item used in the attack, if any
     * @param attackSpeed the attack speed modifier
     * @return the attack logic instance
     */
    public static AttackLogic createAttack (
            TudeySceneManager scenemgr, AttackConfig.Original original,
            ActiveLogic source, LevelItem item, float attackSpeed) {
        if (original == null) {
            return null;
        }
        AttackLogic logic = (AttackLogic)scenemgr.createLogic(
                original.getLogicClassName());
        if (logic == null) {
            return null;
        }
        logic.init(scenemgr, original, source, item, attackSpeed);
        return logic;
    }

    /**
     * Handles the execution of a chained attack.
     */
    public static class Chain extends AttackLogic
    {
        @Override // documentation inherited
        public void tick (int timestamp)
        {
            super.tick(timestamp);

            // Only monsters can start the follow-up attack, because the call goes through
            // MonsterLogic.attack.
            if (timestamp > _rearm &&  _source instanceof MonsterLogic) {
                // Fires the chained attack at most once per start; start sets the rearm time
                // again.
                _rearm = Integer.MAX_VALUE; // disarm until restarted
                if (_condition.isSatisfied(_source)) {
                    ((MonsterLogic) _source).attack(
                            ((AttackConfig.Chain) _config).attack, timestamp);
                }
            }
        }

        @Override // documentation inherited
        public void start (int timestamp)
        {
            super.start(timestamp);
            // Measured from _started, not the tick timestamp, so an attack that began earlier
            // keeps its original rearm time.
            _rearm = _started + _config.getRearmTotal();
        }

        @Override // documentation inherited
        public void transfer (Logic source, Map<Object, Object> refs)
        {
            super.transfer(source, refs);

            // transfer state from the source
            Chain csource = (Chain)source;
            _rearm = csource._rearm;
            // Relies on didInit having already created _condition for this instance.
            _condition.transfer(csource._condition, refs);
        }

        @Override // documentation inherited
        protected void didInit ()
        {
            super.didInit();

            // create our condition logic
            _condition = createCondition(((AttackConfig.Chain)_config).condition,
                _source);
        }

        /** The time at which this attack can be rearmed for a chain attack, or
         * {@link Integer#MAX_VALUE} if there will be no chained attack. */
        protected int _rearm;

        /** The condition for initiating the chained attack. */
        protected ConditionLogic _condition;
    }

    /**
     * Initializes this logic.
     */
    public void init (
        TudeySceneManager scenemgr,
        AttackConfig.Original config,
        ActiveLogic source,
        LevelItem item,
        float attackSpeed)
    {
        super.init(scenemgr, source);
        _config = config;
        _attackSpeed = attackSpeed;
        if (item != null) {
            _damageModifier = item.getDamageModifier(scenemgr.getConfigManager());
            _level = item.getLevel(scenemgr.getConfigManager());

            // Assign applicable item properties if of known type/properties defined.
            ItemConfig.Original original = item.getOriginal(scenemgr.getConfigManager());
            if (original instanceof ItemConfig.Weapon) {
                _damageEffect = ((ItemConfig.Weapon) original).damageEffect;
            }
        }

        // create our delayed actions, if any
        didInit();
    }

    /**
     * Sets the damage modifier used by this attack.
     *
     * @param damageModifier the new modifier.
     */
    public void setDamageModifier (DamageModifier damageModifier)
    {
        _damageModifier = damageModifier;
    }

    /**
     * Returns the level of the item used in this attack.
     */
    public int getLevel ()
    {
        return _level;
    }

    /**
     * Returns whether the attack can be interrupted.
     */
    public boolean shouldReact ()
    {
        return _config.interruptable;
    }

    /**
     * Returns a reference to the effect to display when this attack
     * is used to deal damage.
     *
     * @return A reference to an EffectConfig, or null if none is defined.
     */
    public ConfigReference<EffectConfig> getDamageEffect ()
    {
        return _damageEffect;
    }

    // from DamageModifier
    public void modifyDamage (
        DamageSummary summary, int depth, Class wclass, boolean capped)
    {
        if (_damageModifier != null) {
            _damageModifier.modifyDamage(summary, depth, wclass, capped);
        }
        // next, apply status modifiers, if any
        if (_source instanceof Damageable) {
            ImmutableStatusModifiers modifiers =
                ((Damageable) _source).getStatusModifiers();
            if (modifiers != null) {
                // The -1 is passed through as the first argument of scaleAllDamage; it is applied
                // after the item modifier.
                summary.scaleAllDamage(-1,
                    modifiers.getAttackDamageModifier());
            }
        }
    }

    @Override // documentation inherited
    public void start (int timestamp)
    {
        super.start(timestamp);

        // Calculate how long the attack should last based on the attack
        // speed mod.
        int landTotal = _config.getLandTotal(_attackSpeed);
        // Advanced actions count from _started, so an attack that began earlier fires sooner;
        // unadvanced actions count from the real start time.
        _advancedLand = _started + landTotal;
        _unadvancedLand = timestamp + landTotal;

        // reset all actions
        for (DelayedAction action : _advancedActions) {
            action.loop = 0;
        }
        for (DelayedAction action : _unadvancedActions) {
            action.loop = 0;
        }

        // If the source implements attack observer, notify it.
        if (_source instanceof AttackObserver) {
            ((AttackObserver) _source).attackStarted(timestamp);
        }
    }

    @Override // documentation inherited
    public void tick (int timestamp)
    {
        // fire advanced actions as they come due
        if (timestamp < _advancedLand) {
            // Unadvanced land is never earlier than advanced land when _started <= timestamp, so
            // returning here also skips them.
            return;
        }
        int elapsed = (timestamp - _advancedLand);
        for (DelayedAction action : _advancedActions) {
            int fired = action.getFired(elapsed, _advancedLand);
            if (fired >= 0) {
                // start the action no earlier than the previous timestamp
                action.logic.execute(Math.max(fired, _scenemgr.getPreviousTimestamp()), this);
            }
        }

        // fire unadvanced actions as they come due
        if (timestamp < _unadvancedLand) {
            return;
        }
        elapsed = timestamp - _unadvancedLand;
        for (DelayedAction action : _unadvancedActions) {
            int fired = action.getFired(elapsed, _unadvancedLand);
            if (fired >= 0) {
                action.logic.execute(fired, this);
            }
        }
    }

    @Override // documentation inherited
    public Logic resolveTarget ()
    {
        // the source is the target
        return _source;
    }

    @Override // documentation inherited
    public void transfer (Logic source, Map<Object, Object> refs)
    {
        super.transfer(source, refs);

        // transfer our actions' state
        AttackLogic asource = (AttackLogic)source;
        int nn = _advancedActions.size();
        // Indexes match only if both attacks built their action lists from the same config in the
        // same order.
        for (int ii = 0; ii < nn; ii++) {
            _advancedActions.get(ii).logic.transfer(
                asource._advancedActions.get(ii).logic, refs);
        }
        int nnUnadvanced = _unadvancedActions.size();
        for (int ii = 0; ii < nnUnadvanced; ii++) {
            _unadvancedActions.get(ii).logic.transfer(
                asource._unadvancedActions.get(ii).logic, refs);
        }
        _advancedLand = asource._advancedLand;
        _unadvancedLand = asource._unadvancedLand;
    }

    @Override // documentation inherited
    protected void didInit ()
    {
        // create our action lists
        ConfigManager cfgmgr = _scenemgr.getConfigManager();
        for (FireActionConfig.FireActionReference fireRef : _config.fireRefs) {
            FireActionConfig config = cfgmgr.getConfig(
                    FireActionConfig.class, fireRef.ref);
            FireActionConfig.Original original = config == null ? null :
                    config.getOriginal(cfgmgr);
            if (original == null) {
                continue;
            }
            ActionLogic logic = createAction(original.action, this);
            if (logic != null) {

                // modify delay and refractory by the fire rate and attack rate
                // mods
                float speedMod = _config.fireSpeed * _attackSpeed;
                (original.advance ? _advancedActions :
                        _unadvancedActions).add(new DelayedAction(
                    (int) (original.delay / speedMod),
                    (int) (original.refractory / speedMod),
                    logic));
            }
        }
    }

    /**
     * Interface implemented by objects that wish to be notified when an
     * attack starts.
     */
    public interface AttackObserver
    {
        /**
         * Notifies the target of the start of an attack.
         */
        public void attackStarted (int timestamp);
    }

    /**
     * Used to store state with a delayed action.
     */
    protected static class DelayedAction
    {
        /** The delay before firing and the refractory period. */
        public final int delay, refractory;

        /** The current refractory loop. */
        public int loop;

        /** The logic used to process the action. */
        public final ActionLogic logic;

        /**
         * Creates a new delayed action.
         */
        public DelayedAction (int delay, int refractory, ActionLogic logic)
        {
            this.delay = delay;
            this.refractory = refractory;
            this.logic = logic;
        }

        /**
         * Checks whether the action has been fired.
         *
         * @return the equivalent time if it has, -1 otherwise
         */
        public int getFired (int elapsed, int advanced)
        {
            // A refractory period of zero or less means the action fires only once.
            if (refractory <= 0 && loop > 0) {
                return -1;
            }
            // loop is incremented only when the action fires, so each call fires at most one
            // repeat; delay 10, refractory 5 fires at 10, 15, 20 and so on after land.
            return (elapsed > delay + refractory*loop) ?
                delay + (refractory*loop++) + advanced : -1;
        }
    }

    /** The configuration of fire actions that advance with the attack. */
    protected List<DelayedAction> _advancedActions = Lists.newArrayList();

    /** The configuration of fire actions that don't advance with the attack. */
    protected List<DelayedAction> _unadvancedActions = Lists.newArrayList();

    /** The damage effect of the weapon used in this attack, if any. */
    protected ConfigReference<EffectConfig> _damageEffect;

    /** The logic's configuration. */
    protected AttackConfig.Original _config;

    /** The damage modifier in use for this attack. */
    protected DamageModifier _damageModifier;

    // The level of the item used in the attack.
    protected int _level;

    /** The time at which the actions come due for advanced actions. */
    protected int _advancedLand;

    /** The time at which the actions come due for unadvanced actions. */
    protected int _unadvancedLand;

    // Attack speed mod. >1 means that the attack will be completed faster.
    protected float _attackSpeed = 1f;

}
