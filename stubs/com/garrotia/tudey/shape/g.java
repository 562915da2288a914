// Stand-in for the engine's convex Polygon shape under its short name, written from this
// project's callers.
package com.garrotia.tudey.shape;

import com.garrotia.math.Rect;
import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;

public class g extends Shape
{
    public g (Vector2f... vertices)
    {
        _vertices = new Vector2f[vertices.length];
        for (int ii = 0; ii < vertices.length; ii++) {
            _vertices[ii] = new Vector2f(vertices[ii]);
        }
    }

    public boolean contains (Vector2f pt)
    {
        boolean pos = false, neg = false;
        for (int ii = 0; ii < _vertices.length; ii++) {
            float c = Segment.cross(_vertices[ii], _vertices[(ii + 1) % _vertices.length], pt);
            pos |= (c > 0f);
            neg |= (c < 0f);
        }
        return !(pos && neg);
    }

    @Override
    public Vector2f getCenter ()
    {
        Vector2f center = new Vector2f();
        for (Vector2f vertex : _vertices) {
            center.addLocal(vertex);
        }
        return center.multLocal(1f / _vertices.length);
    }

    @Override
    public Rect getBounds ()
    {
        Rect bounds = new Rect();
        for (Vector2f vertex : _vertices) {
            bounds.addLocal(new Rect(vertex, vertex));
        }
        return bounds;
    }

    @Override
    public Vector2f getNearestPoint (Vector2f point, Vector2f result)
    {
        if (contains(point)) {
            return result.set(point);
        }
        Vector2f best = null, tmp = new Vector2f();
        for (int ii = 0; ii < _vertices.length; ii++) {
            new Segment(_vertices[ii], _vertices[(ii + 1) % _vertices.length])
                .getNearestPoint(point, tmp);
            if (best == null || tmp.distanceSquared(point) < best.distanceSquared(point)) {
                best = new Vector2f(tmp);
            }
        }
        return result.set(best);
    }

    @Override
    public Shape transform (Transform2D transform)
    {
        Vector2f[] vertices = new Vector2f[_vertices.length];
        for (int ii = 0; ii < vertices.length; ii++) {
            vertices[ii] = transformPoint(transform, _vertices[ii]);
        }
        return new g(vertices);
    }

    @Override
    public Shape expand (float amount)
    {
        // Ignores amount and returns this same polygon, unlike the engine's Polygon, whose expand
        // returns a copy grown by the amount.
        return this;
    }

    protected Vector2f[] _vertices;
}
