// Stand-in for the engine's Plane, written from this project's callers: the points p with
// normal . p + constant = 0.
package com.garrotia.math;

public class Plane
{
    public static final Plane XZ_PLANE = new Plane(new Vector3f(0f, 1f, 0f), 0f);

    public Plane (Vector3f normal, float constant)
    {
        _normal.set(normal);
        _constant = constant;
    }

    /** Finds where the ray meets this plane, storing it in result. */
    public boolean getIntersection (Ray3D ray, Vector3f result)
    {
        Vector3f o = ray.getOrigin(), d = ray.getDirection();
        float den = _normal.x*d.x + _normal.y*d.y + _normal.z*d.z;
        if (den == 0f) {
            return false;
        }
        float t = -(_normal.x*o.x + _normal.y*o.y + _normal.z*o.z + _constant) / den;
        if (t < 0f) {
            return false;
        }
        result.set(o.add(d.mult(t)));
        return true;
    }

    protected final Vector3f _normal = new Vector3f();
    protected float _constant;
}
