// Stand-in for the engine's Box, written from this project's callers: an axis-aligned box.
package com.garrotia.math;

import java.io.Serializable;

public class Box implements Serializable
{
    public static final Box ZERO = new Box(Vector3f.ZERO, Vector3f.ZERO);

    public Box (Vector3f min, Vector3f max)
    {
        _min.set(min);
        _max.set(max);
    }

    public Vector3f getMinimumExtent () { return _min; }
    public Vector3f getMaximumExtent () { return _max; }
    public float getDiagonalLength () { return _min.distance(_max); }

    protected final Vector3f _min = new Vector3f(), _max = new Vector3f();
}
