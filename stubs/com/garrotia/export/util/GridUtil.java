// Stand-in for the engine's number helper found here under the name GridUtil, written from
// this project's callers.
package com.garrotia.export.util;

public class GridUtil
{
    public static float clamp (float value, float min, float max)
    {
        return Math.max(min, Math.min(max, value));
    }

    public static int toInt (float value)
    {
        return Math.round(value);
    }
}
