/*
 * Server-side rules for blast gladiators on top of the gladiator rules: they never fire or dodge,
 * cannot move while actor flag 64 is set, and have no charges left once the actor's charge count
 * reaches the item's maxChain.
 */
package com.garrotia.projectx.dungeon.arena.logic;

import com.garrotia.projectx.dungeon.arena.data.actor.BlastGladiator;

/**
 * Behavior delegate for blast gladiators.
 */
public final class BlastGladiatorLogic extends GladiatorLogic
{
    /**
     * Creates a new logic instance.
     */
    public BlastGladiatorLogic (ActorLogicHost host, BlastGladiator actor,
        int brainId)
    {
        super(host, actor, brainId);
        // Kept as a typed reference so charge counts can be read without casting _actor.
        _blastGladiator = actor;
    }

    @Override // documentation inherited
    public final int getBodyType()
    {
        return 13;
    }

    @Override // documentation inherited
    public final boolean canMove ()
    {
        if (_actor.isSet(64) ||
            !super.canMove()) {
            return false;
        }
        return true;
    }

    @Override // documentation inherited
    protected final boolean canFire (boolean block)
    {
        return false;
    }

    @Override // documentation inherited
    protected final boolean canDodge ()
    {
        return false;
    }

    @Override // documentation inherited
    protected final boolean hasChargesLeft ()
    {
        // A maxChain of 0 means no limit; with maxChain 3, a count of 3 returns false and a count
        // of 2 returns true.
        if (_itemConfig.maxChain != 0 &&
            _blastGladiator.getCharges() >= _itemConfig.maxChain) {
            return false;
        }
        return true;
    }
    
    private BlastGladiator _blastGladiator;
}
