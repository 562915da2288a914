// Stand-in for the engine's Easing (a function shaping a transition over time), written from this
// project's callers.
package com.garrotia.opengl.effect;

public abstract class Easing
{
    /** Fast start, slow end. */
    public static class QuadraticOut extends Easing
    {
        @Override
        public float getTime (float t)
        {
            return t * (2f - t);
        }
    }

    /** Maps linear progress in [0, 1] to eased progress. */
    public abstract float getTime (float t);
}
