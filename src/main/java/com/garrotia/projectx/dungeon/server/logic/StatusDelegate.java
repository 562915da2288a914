package com.garrotia.projectx.dungeon.server.logic;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.samskivert.util.RandomUtil;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.math.FloatMath;
import com.garrotia.projectx.dungeon.Log;
import com.garrotia.projectx.dungeon.config.DepthScaleConfig;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.data.ImmutableStatusModifiers;
import com.garrotia.projectx.dungeon.data.StatusModifiers;
import com.garrotia.projectx.dungeon.server.DepthUtil;
import com.garrotia.projectx.dungeon.util.DamageSummary;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;

import java.util.List;
import java.util.Map;

/**
 * Handles the status condition storage for damageable actors.
 */
public class StatusDelegate
{
    public StatusDelegate (ActorLogic logic, TudeySceneManager scenemgr)
    {
        _logic = logic;
        _damageable = (Damageable)logic;
        _scenemgr = scenemgr;
    }

    /**
     * Gets the number of status conditions.
     */
    public int conditionCount ()
    {
        return _statusConditions.size();
    }

    /**
     * Gets a reference to a status condition.
     */
    public StatusConditionLogic getCondition (int index)
    {
        return _statusConditions.get(index);
    }

    /**
     * Applies a status condition.
     */
    public boolean applyStatus (
        int timestamp, ConfigReference<StatusConditionConfig> condition, float chanceModifier,
        float powerModifier, Logic statusSource)
    {
        // Returns null when the reference cannot be resolved or when the chance roll fails; either
        // way nothing is applied.
        StatusConditionConfig.Original original = resolveCondition(condition, chanceModifier);
        if (original == null) {
            return false;
        }

        // Power is weighed against the actor's resistance for the condition's flags; results at or
        // below MIN_STATUS_POWER are rejected.
        float power = StatusConditionLogic.relativePower(original.getPower() * powerModifier,
            (((Damageable)_logic).getStatusResist(original.flags)));
        // Short-circuit order matters: conflicting conditions are removed only when the power
        // check has passed, and the add runs only when nothing stronger blocks it.
        return power > MIN_STATUS_POWER &&
               removeConflictStatus(timestamp, original, powerModifier) &&
               _statusConditions.add(StatusConditionLogic.createStatusCondition(
                        _scenemgr, condition, original, _logic, statusSource,
                        timestamp, powerModifier));
    }

    /**
     * Returns the shield damage caused by the given status condition, or 0 if it causes none.
     */
    public int getStatusShieldDamage (int timestamp,
        ConfigReference<StatusConditionConfig> condition, float chanceModifier, float powerModifier)
    {
        StatusConditionConfig.Original original = resolveCondition(condition, chanceModifier);
        if (original == null || original.shieldDamage == null) {
            return 0;
        }

        // see if we're still cooling off for this condition
        Integer cooloff = _shieldCooloff.get(original.flags);
        // A shield cooloff is kept per flag set; while it has not passed, no shield damage is
        // dealt.
        if (cooloff != null && cooloff > timestamp) {
            return 0;
        }

        // apply our true resistance to the power we're attempting to apply
        ConfigManager cfgmgr = _scenemgr.getConfigManager();
        float power = StatusConditionLogic.relativePower(original.getPower() * powerModifier,
            (((DungeoneerLogic)_logic).getStatusResist(original.flags, 2)));

        DepthScaleConfig depthScale =
            cfgmgr.getConfig(DepthScaleConfig.class, original.shieldDamage);

        // record the time of the last shield damage
        _shieldCooloff.put(original.flags, timestamp + 1000);

        if (depthScale == null) {
            return 0;
        }

        // finally, calc out the damage!
        return FloatMath.iceil(
            power * depthScale.getValue(cfgmgr, DepthUtil.getDepth(_scenemgr, null)));
    }

    /**
     * Gets a status condition's power.
     */
    public int getStatusPower (ConfigReference<StatusConditionConfig> condition)
    {
        StatusConditionConfig.Original original = resolveCondition(condition, 1f);
        return (original == null) ? 0 : original.getPower();
    }

    /**
     * Gets the actual resistance to this set of status conditions.
     */
    public int getStatusResist (int mask, int resist)
    {
        for (StatusConditionLogic condition : _statusConditions) {
            resist += condition.getStatusResist(mask);
        }
        // Resistance is clamped to the range -100 through 95.
        return Math.max(MIN_RESIST, Math.min(MAX_RESIST, resist));
    }

    /**
     * Accumulates status modifiers from the currently affecting conditions.
     */
    public ImmutableStatusModifiers generateStatusModifiers ()
    {
        _statusConditions.size();
        StatusModifiers modifiers = new StatusModifiers();
        for (int ii = 0, nn = _statusConditions.size(); ii < nn; ii++) {
            _statusConditions.get(ii).updateModifiers(modifiers);
        }
        return new ImmutableStatusModifiers(modifiers);
    }

    /**
     * Passes notification to the status conditions.
     */
    public void attackStarted (int equipIdx, int timestamp)
    {
        // Iterates over a copy because a condition may add or remove conditions while handling the
        // notification.
        StatusConditionLogic[] conditions = _statusConditions.toArray(
            new StatusConditionLogic[_statusConditions.size()]);
        for (StatusConditionLogic condition : conditions) {
            condition.attackStarted(equipIdx, timestamp);
        }
    }

    /**
     * Passes notification to the status conditions.
     */
    public void useItem (Item item, int timestamp)
    {
        StatusConditionLogic[] conditions = _statusConditions.toArray(
            new StatusConditionLogic[_statusConditions.size()]);
        for (StatusConditionLogic condition : conditions) {
            condition.useItem(item, timestamp);
        }
    }

    /**
     * Passes notification to the status conditions.
     */
    public void wasDamaged (int damage, int timestamp)
    {
        StatusConditionLogic[] conditions = _statusConditions.toArray(
            new StatusConditionLogic[_statusConditions.size()]);
        for (StatusConditionLogic condition : conditions) {
            condition.wasDamaged(damage, timestamp);
        }
    }

    /**
     * Initializes the starting status conditions.
     */
    public void initConditions (DungeonActorConfig.StartupCondition[] startupConditions)
    {
        for (DungeonActorConfig.StartupCondition condition : startupConditions) {
            StatusConditionLogic startupCondition = StatusConditionLogic.createStatusCondition(
                _scenemgr, condition.statusCondition, _logic, _logic,
                _logic.getActor().getCreated());
            // Startup conditions that fail to resolve are skipped.
            if (startupCondition != null) {
                _statusConditions.add(startupCondition);
            }
        }
    }

    /**
     * Initializes a cluster of conditions.
     */
    public void initConditions (ConfigReference<StatusConditionConfig>[] conditions)
    {
        for (ConfigReference<StatusConditionConfig> condition : conditions) {
            StatusConditionLogic clusterCondition = StatusConditionLogic.createStatusCondition(
                _scenemgr, condition, _logic, _logic, _logic.getActor().getCreated());
            if (clusterCondition != null) {
                _statusConditions.add(clusterCondition);
            }
        }
    }

    /**
     * Removes status conditions that match the specified flags.
     *
     * @return true if at least one condition was purged.
     */
    public boolean removeStatus (int timestamp, int mask)
    {
        int osize = _statusConditions.size();
        // Walks backwards so that removing an entry does not shift indices still to be visited.
        for (int ii = osize-1; ii >= 0; ii--) {
            StatusConditionLogic condition = _statusConditions.get(ii);
            if ((condition.getConfig().flags & mask) != 0) {
                _statusConditions.remove(ii);
                condition.destroy(timestamp);
            }
        }
        // The return is true exactly when the list shrank.
        return _statusConditions.size() < osize;
    }

    /**
     * Passes damage to the status conditions.
     */
    public void damageStatuses (int timestamp, DamageLogic source, DamageSummary summary)
    {
        for (StatusConditionLogic condition : _statusConditions) {
            condition.damage(timestamp, source, summary);
        }
    }

    /**
     * Transfers state from a status delegate that has been replaced.
     */
    public void transfer (StatusDelegate source, Map<Object, Object> refs)
    {
        int timestamp = _scenemgr.getTimestamp();

        // destroy all of _statusConditions
        int nn = _statusConditions.size();
        for (int ii = 0; ii < nn; ii++) {
            _statusConditions.get(ii).destroy(timestamp);
        }
        _statusConditions.clear();

        // create (new) the equivalents of all of source's active conditions
        nn = source.conditionCount();
        for (int ii = 0; ii < nn; ii++) {
            StatusConditionLogic ocondition = source.getCondition(ii);
            StatusConditionLogic ncondition = StatusConditionLogic.createStatusCondition(
                _scenemgr, ocondition.getReference(), ocondition.getConfig(), _logic,
                (Logic)refs.get(ocondition.getStatusSource()),
                ocondition.getStarted());
            if (ncondition != null) {
                ncondition.transfer(ocondition, refs);
                _statusConditions.add(ncondition);
            }
        }
    }

    /**
     * Resolves a status condition reference to an instance.
     */
    protected StatusConditionConfig.Original resolveCondition (
        ConfigReference<StatusConditionConfig> condition, float chanceModifier)
    {
        // resolve the config and make sure we've got a config that should be applied
        ConfigManager cfgmgr = _scenemgr.getConfigManager();
        StatusConditionConfig config = cfgmgr.getConfig(StatusConditionConfig.class, condition);
        StatusConditionConfig.Original original = (config == null) ?
            null : config.getOriginal(cfgmgr);
        if (original == null) {
            Log.log.warning("Can't resolve status condition.", "condition", condition);

        } else if (original.getChance() * chanceModifier < RandomUtil.getFloat(1f)) {
            original = null;
        }
        return original;
    }

    /**
     * Ensures that the supplied condition is not already applied or superceded by the
     * projected strength of another condition. If it returns true, the new condition can
     * safely be added. We also remove all status conditions that conflict.
     */
    protected boolean removeConflictStatus (
        int timestamp, StatusConditionConfig.Original config, float powerModifier)
    {
        int osize = _statusConditions.size();

        // first, we check all conditions for conflicts before removing any
        for (int ii = osize-1; ii >= 0; ii--) {
            StatusConditionLogic condition = _statusConditions.get(ii);
            // Compares against the new condition's projected power, floored, so 2.7 counts as 2.
            if (condition.isConflicting(timestamp, config,
                                        FloatMath.ifloor(config.getPower() * powerModifier))) {
                return false;
            }
        }

        // clear out conflicting flags, if any
        for (int ii = osize-1; ii >= 0; ii--) {
            StatusConditionLogic condition = _statusConditions.get(ii);
            // This overload, without a power, decides which existing conditions the new one
            // replaces.
            if (condition.isConflicting(timestamp, config)) {
                _statusConditions.remove(ii);
                condition.destroy(timestamp);
            }
        }

        return true;
    }

    /** The actor for which we're delegating. */
    protected ActorLogic _logic;

    /** The damageable interface. */
    protected Damageable _damageable;

    /** The scene manager. */
    protected TudeySceneManager _scenemgr;

    /** The list of active status conditions. */
    protected List<StatusConditionLogic> _statusConditions = Lists.newArrayList();

    /** A map associating status flags with cool off expirations. */
    protected Map<Integer, Integer> _shieldCooloff = Maps.newHashMap();

    /** The minimum status power to accept as valid. */
    protected static final float MIN_STATUS_POWER = 0.04f;

    /** Minimum resistance to status conditions. */
    protected static final int MIN_RESIST = -100;

    /** Maximum resistance to status conditions. */
    protected static final int MAX_RESIST = 95;
}
