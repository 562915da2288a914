// Stand-in for the engine's Rect, written from this project's callers: an axis-aligned
// rectangle given by its minimum and maximum extents.
package com.garrotia.math;

import java.io.Serializable;

public class Rect implements Serializable
{
    public Rect (Vector2f min, Vector2f max)
    {
        _min.set(min);
        _max.set(max);
    }

    public Rect (Rect other)
    {
        this(other._min, other._max);
    }

    public Rect ()
    {
        _min.set(Float.MAX_VALUE, Float.MAX_VALUE);
        _max.set(-Float.MAX_VALUE, -Float.MAX_VALUE);
    }

    public Vector2f getMinimumExtent () { return _min; }
    public Vector2f mD () { return _min; }
    public Vector2f getMaximumExtent () { return _max; }
    public Vector2f mE () { return _max; }
    public float getWidth () { return _max.x - _min.x; }
    public float getHeight () { return _max.y - _min.y; }

    public Vector2f getCenter ()
    {
        return new Vector2f((_min.x + _max.x) * 0.5f, (_min.y + _max.y) * 0.5f);
    }

    public Vector2f mF () { return getCenter(); }

    /** Expands this rectangle to hold the other. */
    public Rect addLocal (Rect other)
    {
        _min.set(Math.min(_min.x, other._min.x), Math.min(_min.y, other._min.y));
        _max.set(Math.max(_max.x, other._max.x), Math.max(_max.y, other._max.y));
        return this;
    }

    public boolean contains (Vector2f pt)
    {
        return pt.x >= _min.x && pt.x <= _max.x && pt.y >= _min.y && pt.y <= _max.y;
    }

    /** Finds where the ray first meets this rectangle, storing it in result. */
    public boolean getIntersection (Ray2D ray, Vector2f result)
    {
        Vector2f o = ray.getOrigin(), d = ray.getDirection();
        if (contains(o)) {
            result.set(o);
            return true;
        }
        float tmin = 0f, tmax = Float.MAX_VALUE;
        float[] os = { o.x, o.y }, ds = { d.x, d.y };
        float[] mins = { _min.x, _min.y }, maxs = { _max.x, _max.y };
        for (int ii = 0; ii < 2; ii++) {
            if (ds[ii] == 0f) {
                if (os[ii] < mins[ii] || os[ii] > maxs[ii]) {
                    return false;
                }
                continue;
            }
            float t1 = (mins[ii] - os[ii]) / ds[ii], t2 = (maxs[ii] - os[ii]) / ds[ii];
            tmin = Math.max(tmin, Math.min(t1, t2));
            tmax = Math.min(tmax, Math.max(t1, t2));
        }
        if (tmin > tmax) {
            return false;
        }
        result.set(o.x + d.x * tmin, o.y + d.y * tmin);
        return true;
    }

    protected final Vector2f _min = new Vector2f(), _max = new Vector2f();
}
