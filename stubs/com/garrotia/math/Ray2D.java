// Stand-in for the engine's Ray2D, written from this project's callers: an origin and a
// direction.
package com.garrotia.math;

public class Ray2D
{
    public Ray2D (Vector2f origin, Vector2f direction)
    {
        _origin.set(origin);
        _direction.set(direction);
    }

    public Vector2f getOrigin () { return _origin; }
    public Vector2f getDirection () { return _direction; }

    protected final Vector2f _origin = new Vector2f(), _direction = new Vector2f();
}
