// Stand-in for the engine's TudeySceneMetrics, written from this project's callers.
package com.garrotia.tudey.util;

public class TudeySceneMetrics
{
    /** The height of one step of tile elevation. */
    public static final float ELEVATION_STEP = 0.5f;

    /** Returns the z coordinate of a tile elevation. */
    public static float getTileZ (int elevation)
    {
        return elevation * ELEVATION_STEP;
    }
}
