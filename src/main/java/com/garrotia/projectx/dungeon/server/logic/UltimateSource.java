package com.garrotia.projectx.dungeon.server.logic;

/**
 * An actor at the end of a chain of sources (a knight or a monster), whose rarity and depth
 * scale what its attacks and conditions do.
 */
public interface UltimateSource
{
    /**
     * Returns the rarity of what the actor attacks with (0 for none).
     */
    public int getRarity ();

    /**
     * Returns the depth at which the actor acts.
     */
    public int getDepth ();
}
