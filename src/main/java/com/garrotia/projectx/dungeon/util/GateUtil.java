package com.garrotia.projectx.dungeon.util;

import com.garrotia.math.FloatMath;

/**
 * The geometry of a gate's wheels. A wheel is divided into wedges whose angular lengths (in
 * radians) add up to a full turn; wheel positions are measured in the opposite sense to the
 * angle, so a position p lies at (-p) from the start of the first wedge.
 */
public final class GateUtil
{
    /**
     * Returns the index of the wedge at the given wheel position.
     */
    public static int getWedgeIndex (float[] lengths, float position)
    {
        // Positions run against the angle, so the position is negated and folded into a
        // nonnegative angle before the wedges are walked.
        float offset = FloatMath.normalizeAnglePositive(-position);
        for (int ii = 0; ii < lengths.length; ii++) {
            if (offset < lengths[ii]) {
                return ii;
            }
            offset -= lengths[ii];
        }
        // Reached when the offset is not below the summed lengths (for instance through float
        // rounding near a full turn), so the last wedge takes it; with no lengths this gives -1.
        return lengths.length - 1;
    }

    /**
     * Returns the index of the wedge before the wedge boundary nearest to the given position
     * (the boundary lies between that wedge and the next).
     */
    public static int getWedgeBoundary (float[] lengths, float position)
    {
        int idx = getWedgeIndex(lengths, position);
        float offset = FloatMath.normalizeAnglePositive(-position) - getWedgeStart(lengths, idx);
        // In the first half of a wedge the nearer boundary is its start, which follows the
        // previous wedge; adding the length keeps the index nonnegative, e.g. wedge 0 of 4 gives
        // 3.
        return (offset < lengths[idx] / 2f) ? (idx + lengths.length - 1) % lengths.length : idx;
    }

    /**
     * Returns the wheel position of the middle of the given wedge.
     */
    public static float getWedgePosition (float[] lengths, int idx)
    {
        return FloatMath.normalizeAngle(-(getWedgeStart(lengths, idx) + lengths[idx] / 2f));
    }

    /**
     * Returns the rotation at the given time of a wheel turning at the given velocity (radians
     * per second) since the given start time.
     */
    public static float getRotation (float velocity, long start, long when)
    {
        // The elapsed milliseconds are subtracted as longs, then turned into seconds, e.g. 2 rad/s
        // over 1500 ms turns 3 rad.
        return FloatMath.normalizeAngle(velocity * ((when - start) / 1000f));
    }

    /**
     * Returns the angle at which the given wedge starts.
     */
    protected static float getWedgeStart (float[] lengths, int idx)
    {
        float start = 0f;
        for (int ii = 0; ii < idx; ii++) {
            start += lengths[ii];
        }
        return start;
    }

    private GateUtil ()
    {
    }
}
