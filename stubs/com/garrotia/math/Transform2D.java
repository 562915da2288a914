// Stand-in for the engine's Transform2D, written from this project's callers: a translation
// and a rotation in the plane.
package com.garrotia.math;

import java.io.Serializable;

public class Transform2D implements Serializable
{
    public Transform2D () { }

    public Transform2D (Vector2f translation, float rotation)
    {
        _translation.set(translation);
        _rotation = rotation;
    }

    public Vector2f getTranslation () { return _translation; }
    public float getRotation () { return _rotation; }

    protected final Vector2f _translation = new Vector2f();
    protected float _rotation;
}
