// Stand-in for the engine's Vector3f, written from this project's callers: a three-component
// float vector (short names as the callers use them).
package com.garrotia.math;

import java.io.Serializable;

public class Vector3f implements Serializable
{
    public static final Vector3f ZERO = new Vector3f(0f, 0f, 0f);
    public static final Vector3f UNIT_Z = new Vector3f(0f, 0f, 1f);
    public static final Vector3f Pd = UNIT_Z;

    public float x, y, z;

    public Vector3f (float x, float y, float z) { set(x, y, z); }
    public Vector3f (Vector3f other) { this(other.x, other.y, other.z); }
    public Vector3f () { }

    public Vector3f set (float x, float y, float z) { this.x = x; this.y = y; this.z = z; return this; }
    public Vector3f set (Vector3f other) { return set(other.x, other.y, other.z); }
    public Vector3f i (float x, float y, float z) { return set(x, y, z); }

    public Vector3f add (Vector3f o) { return new Vector3f(x + o.x, y + o.y, z + o.z); }
    public Vector3f subtract (Vector3f o) { return new Vector3f(x - o.x, y - o.y, z - o.z); }
    public Vector3f mult (float s) { return new Vector3f(x * s, y * s, z * s); }
    public Vector3f subtractLocal (Vector3f o) { return set(x - o.x, y - o.y, z - o.z); }
    public Vector3f addScaledLocal (Vector3f o, float s)
    {
        return set(x + o.x * s, y + o.y * s, z + o.z * s);
    }

    /** Sets this vector from a string of three numbers as toString writes it. */
    public Vector3f decodeFromString (String string)
    {
        String[] parts = string.replaceAll("[\\[\\]]", "").split("[,\\s]+");
        return set(Float.parseFloat(parts[0]), Float.parseFloat(parts[1]),
            Float.parseFloat(parts[2]));
    }

    public float length () { return FloatMath.sqrt(x*x + y*y + z*z); }
    public float distanceSquared (Vector3f o)
    {
        float dx = o.x - x, dy = o.y - y, dz = o.z - z;
        return dx*dx + dy*dy + dz*dz;
    }

    public float distance (Vector3f o) { return subtract(o).length(); }

    @Override
    public boolean equals (Object other)
    {
        if (!(other instanceof Vector3f)) {
            return false;
        }
        Vector3f o = (Vector3f)other;
        return o.x == x && o.y == y && o.z == z;
    }

    @Override
    public int hashCode ()
    {
        return (Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y)) * 31 +
            Float.floatToIntBits(z);
    }

    @Override
    public String toString () { return "[" + x + ", " + y + ", " + z + "]"; }
}
