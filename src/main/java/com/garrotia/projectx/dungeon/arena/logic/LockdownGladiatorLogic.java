package com.garrotia.projectx.dungeon.arena.logic;

import com.garrotia.projectx.dungeon.arena.config.ArenaItemConfig;
import com.garrotia.projectx.dungeon.arena.data.actor.LockdownGladiator;

/**
 * Behavior delegate for lockdown Gladiators.
 */
public final class LockdownGladiatorLogic extends GladiatorLogic
{
    /**
     * Creates a new logic instance.
     */
    public LockdownGladiatorLogic (GladiatorLogicHost host,
        LockdownGladiator actor, int brainId)
    {
        super(host, actor, brainId);
    }

    @Override // documentation inherited
    protected final boolean canFire (boolean block)
    {
        if (!super.canFire(block)) {
            return false;
        }
        // Any shield other than a lockdown shield, or one without timed health, places no extra
        // limit on firing.
        if (!(_shieldConfig instanceof ArenaItemConfig.LockdownShield)) {
            return true;
        }
        if (!((ArenaItemConfig.LockdownShield)_shieldConfig).timedHealth) {
            return true;
        }
        // a shield with timed health only works while health remains
        return _healthTracker.
            getHealth(_shieldConfig, _timestamp) > 0;
    }
}
