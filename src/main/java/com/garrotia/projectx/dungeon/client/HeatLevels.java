package com.garrotia.projectx.dungeon.client;

/**
 * Formats heat levels as the heat medals show them.
 */
public class HeatLevels
{
    /**
     * Returns the given level as a whole number, rounded down.
     */
    public static String format (float level)
    {
        // Uses floor, not a bare cast, so -0.5 gives "-1" where (int) would give "0".
        return String.valueOf((int)Math.floor(level));
    }
}
