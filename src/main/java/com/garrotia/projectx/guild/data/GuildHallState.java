package com.garrotia.projectx.guild.data;

/**
 * The upkeep state of a guild hall.
 */
public interface GuildHallState
{
    /** Returns the crowns the hall's upkeep costs. */
    public int getUpkeepCost ();

    /** Returns when the hall's upkeep is next due. */
    public long getUpkeepTime ();

    /** Returns whether the guild is behind on the hall's upkeep. */
    public boolean isInDefault ();
}
