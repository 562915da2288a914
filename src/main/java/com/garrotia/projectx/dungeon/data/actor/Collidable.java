package com.garrotia.projectx.dungeon.data.actor;

import com.garrotia.projectx.dungeon.util.ActorLogic;

/**
 * Implemented by actors that can overlap other actors.
 */
public interface Collidable
{
    /**
     * Returns this collidable's priority.
     */
    public int getPriority ();

    /**
     * Returns whether or not this object overlaps, as determined through the given host.
     */
    public boolean overlaps (ActorLogic.ActorLogicHost host);
}
