package com.garrotia.projectx.dungeon.server.logic;

/**
 * An interface implemented by logics that may block damage applied to them.
 */
public interface BlocksDamage
{
    /**
     * Determines whether we should block damage.
     */
    public boolean blockDamage (int timestamp, boolean followup);
}
