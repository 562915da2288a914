// Stand-in for the engine's Ray3D, written from this project's callers.
package com.garrotia.math;

public class Ray3D
{
    public Ray3D () { }

    public Vector3f getOrigin () { return _origin; }
    public Vector3f getDirection () { return _direction; }

    protected final Vector3f _origin = new Vector3f(), _direction = new Vector3f(0f, 0f, -1f);
}
