// Stand-in for the engine's Vector2f, written from this project's callers: a two-component
// float vector (short names as the callers use them).
package com.garrotia.math;

import java.io.Serializable;

public class Vector2f implements Serializable
{
    public static final Vector2f ZERO = new Vector2f(0f, 0f);
    public static final Vector2f UNIT_X = new Vector2f(1f, 0f);
    public static final Vector2f UNIT_Y = new Vector2f(0f, 1f);
    public static final Vector2f OY = UNIT_Y;

    public float x, y;

    public Vector2f (float x, float y) { this.x = x; this.y = y; }
    public Vector2f (Vector2f other) { this(other.x, other.y); }
    public Vector2f () { }

    public Vector2f set (float x, float y) { this.x = x; this.y = y; return this; }
    public Vector2f set (Vector2f other) { return set(other.x, other.y); }
    public Vector2f n (Vector2f other) { return set(other); }

    public Vector2f add (Vector2f other) { return new Vector2f(x + other.x, y + other.y); }
    public Vector2f l (Vector2f other) { return add(other); }
    public Vector2f addLocal (Vector2f other) { return set(x + other.x, y + other.y); }
    public Vector2f subtract (Vector2f other) { return new Vector2f(x - other.x, y - other.y); }
    public Vector2f subtractLocal (Vector2f other) { return set(x - other.x, y - other.y); }
    public Vector2f mult (float s) { return new Vector2f(x * s, y * s); }
    public Vector2f multLocal (float s) { return set(x * s, y * s); }

    public Vector2f addScaledLocal (Vector2f other, float s)
    {
        return set(x + other.x * s, y + other.y * s);
    }

    public Vector2f lerpLocal (Vector2f other, float t)
    {
        return set(x + t * (other.x - x), y + t * (other.y - y));
    }

    public Vector2f rotate (float angle) { return new Vector2f(this).rotateLocal(angle); }

    public Vector2f rotateLocal (float angle)
    {
        float c = FloatMath.cos(angle), s = FloatMath.sin(angle);
        return set(x*c - y*s, x*s + y*c);
    }

    public float length () { return FloatMath.hypot(x, y); }

    public Vector2f normalizeLocal ()
    {
        float len = length();
        return len == 0f ? this : multLocal(1f / len);
    }

    public float distanceSquared (Vector2f other)
    {
        float dx = other.x - x, dy = other.y - y;
        return dx*dx + dy*dy;
    }
    public float distance (Vector2f other) { return FloatMath.sqrt(distanceSquared(other)); }

    /** Returns the angle of the direction from this point to the other. */
    public float direction (Vector2f other) { return FloatMath.atan2(other.y - y, other.x - x); }

    public float dot (Vector2f other) { return x*other.x + y*other.y; }

    @Override
    public boolean equals (Object other)
    {
        return other instanceof Vector2f && ((Vector2f)other).x == x && ((Vector2f)other).y == y;
    }

    @Override
    public int hashCode () { return Float.floatToIntBits(x) * 31 + Float.floatToIntBits(y); }

    @Override
    public String toString () { return "[" + x + ", " + y + "]"; }
}
