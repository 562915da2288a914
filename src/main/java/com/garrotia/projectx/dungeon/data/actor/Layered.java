package com.garrotia.projectx.dungeon.data.actor;

/**
 * Implemented by actors that have a height above the ground.
 */
public interface Layered
{
    /**
     * Gets z height (the height above the ground plane).
     */
    public float getZ ();

    /**
     * Gets a boolean indicating if the actor is airborne.
     */
    public boolean isAirborne ();
}
