// Stand-in for the engine's FloatMath, written from this project's callers: float versions of
// the java.lang.Math functions.
package com.garrotia.math;

import java.util.Random;

public class FloatMath
{
    public static final float PI = (float)Math.PI;
    public static final float TWO_PI = PI * 2f;
    public static final float HALF_PI = PI * 0.5f;

    public static float sin (float a) { return (float)Math.sin(a); }
    public static float cos (float a) { return (float)Math.cos(a); }
    public static float atan2 (float y, float x) { return (float)Math.atan2(y, x); }
    public static float hypot (float x, float y) { return (float)Math.hypot(x, y); }
    public static float sqrt (float a) { return (float)Math.sqrt(a); }
    public static float pow (float a, float b) { return (float)Math.pow(a, b); }
    public static float exp (float a) { return (float)Math.exp(a); }
    public static float log10 (float a) { return (float)Math.log10(a); }
    public static int round (float a) { return Math.round(a); }
    public static float toDegrees (float a) { return (float)Math.toDegrees(a); }
    public static float ceil (float a) { return (float)Math.ceil(a); }
    public static int ifloor (float a) { return (int)Math.floor(a); }
    public static int iceil (float a) { return (int)Math.ceil(a); }

    public static float lerp (float a, float b, float t) { return a + t * (b - a); }

    public static int lerp (int a, int b, float t)
    {
        return Math.round(a + t * (b - a));
    }

    /** Returns a random value in [0, 1). */
    public static float random () { return RAND.nextFloat(); }

    /** Returns a random value in [low, high). */
    public static float random (float low, float high)
    {
        return low + RAND.nextFloat() * (high - low);
    }

    /** Returns the angle brought into [-PI, PI). */
    public static float normalizeAngle (float a)
    {
        float r = (a + PI) % TWO_PI;
        return (r < 0f ? r + TWO_PI : r) - PI;
    }

    /** Returns the signed difference a - b brought into [-PI, PI). */
    public static float getAngularDifference (float a, float b)
    {
        return normalizeAngle(a - b);
    }

    /** Returns the absolute angle between a and b. */
    public static float getAngularDistance (float a, float b)
    {
        return Math.abs(getAngularDifference(a, b));
    }

    /** Returns the angle brought into [0, TWO_PI). */
    public static float normalizeAnglePositive (float a)
    {
        float r = a % TWO_PI;
        return r < 0f ? r + TWO_PI : r;
    }

    protected static final Random RAND = new Random();
}
