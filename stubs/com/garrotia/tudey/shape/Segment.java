// Stand-in for the engine's Segment shape, written from this project's callers.
package com.garrotia.tudey.shape;

import com.garrotia.math.Rect;
import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;

public class Segment extends Shape
{
    public Segment (Vector2f start, Vector2f end)
    {
        _start.set(start);
        _end.set(end);
    }

    @Override
    public Vector2f getCenter ()
    {
        return new Vector2f((_start.x + _end.x) * 0.5f, (_start.y + _end.y) * 0.5f);
    }

    @Override
    public Rect getBounds ()
    {
        return new Rect(new Vector2f(Math.min(_start.x, _end.x), Math.min(_start.y, _end.y)),
            new Vector2f(Math.max(_start.x, _end.x), Math.max(_start.y, _end.y)));
    }

    @Override
    public Vector2f getNearestPoint (Vector2f point, Vector2f result)
    {
        Vector2f d = _end.subtract(_start);
        float len2 = d.dot(d);
        float t = (len2 == 0f) ? 0f : Math.max(0f, Math.min(1f, point.subtract(_start).dot(d) / len2));
        return result.set(_start.x + d.x * t, _start.y + d.y * t);
    }

    /** Whether this segment crosses the other. */
    public boolean crosses (Segment other)
    {
        float d1 = cross(other._start, other._end, _start), d2 = cross(other._start, other._end, _end);
        float d3 = cross(_start, _end, other._start), d4 = cross(_start, _end, other._end);
        if (((d1 > 0 && d2 < 0) || (d1 < 0 && d2 > 0)) && ((d3 > 0 && d4 < 0) || (d3 < 0 && d4 > 0))) {
            return true;
        }
        return distance(this, other) == 0f;
    }

    @Override
    public Shape transform (Transform2D transform)
    {
        return new Segment(transformPoint(transform, _start), transformPoint(transform, _end));
    }

    @Override
    public Shape expand (float amount)
    {
        return new Segment(_start, _end);
    }

    protected static float cross (Vector2f a, Vector2f b, Vector2f c)
    {
        return (b.x - a.x) * (c.y - a.y) - (b.y - a.y) * (c.x - a.x);
    }

    protected final Vector2f _start = new Vector2f(), _end = new Vector2f();
}
