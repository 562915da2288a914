/*
 * Makes a liftable pickup that is used up rather than set down: dropping it while held, or the end
 * of a thrown flight, activates the item named in the actor's original config and then destroys
 * the pickup.
 */
package com.garrotia.projectx.dungeon.server.logic;

import com.google.inject.Inject;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.dungeon.config.DungeonActorConfig;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.server.logic.KnightLogic;

/**
 * Extends lift logic for pickups.
 */
public class PickupLiftLogic extends LiftLogic
{
    @Override // documentation inherited
    public void drop (int timestamp, KnightLogic holder, Vector2f position)
    {
        // Only a held pickup (flag 4, set by lift) reacts; a drop otherwise does nothing.
        if (!_actor.isSet(4)) {
            return;
        }
        activate(timestamp);
        destroy(timestamp, holder);
    }

    @Override // documentation inherited
    public boolean tick (int timestamp)
    {
        // The base tick clears flag 2 when a thrown flight lands, so a set-then-clear change
        // across the call means the throw just ended.
        boolean moving = _actor.isSet(2);
        super.tick(timestamp);

        if (moving && !_actor.isSet(2)) {
            activate(timestamp);
            destroy(timestamp, this);
            return false;
        }

        return true;
    }

    /**
     * Activates the item inside this pickup.
     */
    protected void activate (int timestamp)
    {
        DungeonActorConfig.PickupLift config = (DungeonActorConfig.PickupLift)_actor.getOriginal();
        DungeonUseLogic.activateItem(timestamp, config.item, this, _scenemgr);
    }

    /** Used to grab the item manager. */
    @Inject protected ItemManager _itemmgr;
}
