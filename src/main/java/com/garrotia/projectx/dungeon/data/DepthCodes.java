package com.garrotia.projectx.dungeon.data;

/**
 * Codes for values that scale with dungeon depth.
 */
public interface DepthCodes
{
    /**
     * How a value moves from its start amount (at the start depth) to its end amount (at the end
     * depth).
     */
    public enum DamageScale
    {
        /** In a straight line. */
        LINEAR;

        /**
         * Returns the value at the given fraction (0 to 1) of the way between the amounts.
         */
        public float interpolate (float start, float end, float fraction)
        {
            // A fraction of 0 gives start and 1 gives end. For example, start 10, end 30 and
            // fraction 0.25 give 15. Fractions outside 0 to 1 extrapolate; DepthUtil clamps them
            // first.
            return start + (end - start) * fraction;
        }
    }

    /**
     * The scales used where a config names none.
     */
    public interface DefaultScale
    {
        /** Straight-line scaling. */
        public static final DamageScale LINEAR = DamageScale.LINEAR;
    }
}
