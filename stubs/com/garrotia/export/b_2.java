// Stand-in for the engine's BinaryImporter under its short name, written from this project's
// callers, with its nested FloatMath short name g.
package com.garrotia.export;

import com.garrotia.math.FloatMath;

import java.io.IOException;
import java.io.InputStream;

public class b_2 extends BinaryImporter
{
    /** The float helpers under their short names. */
    public static class g
    {
        public static float e (float a, int b) { return FloatMath.pow(a, b); }
        public static float l (float a) { return FloatMath.normalizeAngle(a); }
        public static int j (float a) { return Math.round(a); }
        public static int k (float a) { return FloatMath.iceil(a); }
        public static float f (float low, float high) { return FloatMath.random(low, high); }
        public static float d (float x, float y) { return FloatMath.hypot(x, y); }
        public static float c (float y, float x) { return FloatMath.atan2(y, x); }
    }

    public b_2 (InputStream in)
        throws IOException
    {
        super(in);
    }
}
