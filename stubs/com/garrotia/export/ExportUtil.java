// Stand-in for the engine's number helpers found here under the names ExportUtil.GridUtil,
// written from this project's callers.
package com.garrotia.export;

public class ExportUtil
{
    public static class GridUtil
    {
        /** Returns the whole seconds left, rounded up. */
        public static int ceilSeconds (float seconds)
        {
            return (int)Math.ceil(seconds);
        }

        /** Returns a random value between a and b. */
        public static float lerp (float a, float b)
        {
            return com.garrotia.math.FloatMath.random(a, b);
        }
    }
}
