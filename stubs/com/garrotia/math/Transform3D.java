// Stand-in for the engine's Transform3D, written from this project's callers: translation,
// rotation and uniform scale (short names as the callers use them).
package com.garrotia.math;

import java.io.Serializable;

public class Transform3D implements Serializable
{
    public Transform3D () { }

    public Transform3D (int type) { }

    public Transform3D (Transform3D other) { set(other); }

    public Transform3D (Vector3f translation, Quaternion rotation)
    {
        _translation.set(translation);
        _rotation.set(rotation);
    }

    public Transform3D set (Transform3D other)
    {
        _translation.set(other._translation);
        _rotation.set(other._rotation);
        _scale = other._scale;
        return this;
    }

    public Transform3D j (Transform3D other) { return set(other); }

    public Vector3f getTranslation () { return _translation; }
    public Vector3f mL () { return _translation; }
    public Quaternion getRotation () { return _rotation; }
    public Quaternion mM () { return _rotation; }
    public float getScale () { return _scale; }
    public Transform3D setScale (float scale) { _scale = scale; return this; }
    public Transform3D r (float scale) { return setScale(scale); }

    public Vector3f extractTranslation () { return new Vector3f(_translation); }
    public Vector3f extractTranslation (Vector3f result) { return result.set(_translation); }
    public Quaternion extractRotation () { return new Quaternion(_rotation); }

    public Vector3f mQ () { return extractTranslation(); }

    /** Transforms the point in place. */
    public Vector3f transformPointLocal (Vector3f pt) { return pt.set(transformPoint(pt)); }

    public Vector3f transformPoint (Vector3f pt)
    {
        return _rotation.transform(pt.mult(_scale)).add(_translation);
    }

    /** Returns this transform followed by the other (applied to points: this(other(p))). */
    public Transform3D compose (Transform3D other)
    {
        Transform3D r = new Transform3D();
        r._translation.set(transformPoint(other._translation));
        r._rotation.set(_rotation.mult(other._rotation));
        r._scale = _scale * other._scale;
        return r;
    }

    public Transform3D invert ()
    {
        Transform3D r = new Transform3D();
        r._scale = 1f / _scale;
        r._rotation.set(_rotation.invert());
        r._translation.set(r._rotation.transform(_translation).mult(-r._scale));
        return r;
    }

    protected final Vector3f _translation = new Vector3f();
    protected final Quaternion _rotation = new Quaternion();
    protected float _scale = 1f;
}
