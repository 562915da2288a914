// Stand-in for the engine's Quaternion, written from this project's callers: a rotation.
package com.garrotia.math;

import java.io.Serializable;

public class Quaternion implements Serializable
{
    public float x, y, z, w = 1f;

    public Quaternion () { }

    public Quaternion (Quaternion o) { set(o); }

    public Quaternion set (Quaternion o) { x = o.x; y = o.y; z = o.z; w = o.w; return this; }

    /** Sets this to a rotation of the given angle about the (unit) axis. */
    public Quaternion fromAngleAxis (float angle, Vector3f axis)
    {
        float s = FloatMath.sin(angle * 0.5f);
        x = axis.x * s; y = axis.y * s; z = axis.z * s; w = FloatMath.cos(angle * 0.5f);
        return this;
    }

    public Quaternion c (float angle, Vector3f axis) { return fromAngleAxis(angle, axis); }

    /** Returns the rotation about the z axis. */
    public float getRotationZ ()
    {
        return FloatMath.atan2(2f * (w*z + x*y), 1f - 2f * (y*y + z*z));
    }

    public Quaternion mult (Quaternion o)
    {
        Quaternion r = new Quaternion();
        r.w = w*o.w - x*o.x - y*o.y - z*o.z;
        r.x = w*o.x + x*o.w + y*o.z - z*o.y;
        r.y = w*o.y - x*o.z + y*o.w + z*o.x;
        r.z = w*o.z + x*o.y - y*o.x + z*o.w;
        return r;
    }

    public Quaternion invert ()
    {
        Quaternion r = new Quaternion();
        r.x = -x; r.y = -y; r.z = -z; r.w = w;
        return r;
    }

    public Vector3f transform (Vector3f v)
    {
        Quaternion p = new Quaternion();
        p.x = v.x; p.y = v.y; p.z = v.z; p.w = 0f;
        Quaternion r = mult(p).mult(invert());
        return new Vector3f(r.x, r.y, r.z);
    }
}
