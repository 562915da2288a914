// Stand-in for the engine's Compound shape under its short name, written from this project's
// callers: the union of its shapes.
package com.garrotia.tudey.shape;

import com.garrotia.math.Rect;
import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;

public class c_2 extends Shape
{
    public c_2 (Shape... shapes)
    {
        _shapes = shapes;
    }

    @Override
    public boolean intersects (Shape other)
    {
        for (Shape shape : _shapes) {
            if (shape.intersects(other)) {
                return true;
            }
        }
        return false;
    }

    @Override
    public Vector2f getCenter ()
    {
        return getBounds().getCenter();
    }

    @Override
    public Rect getBounds ()
    {
        Rect bounds = new Rect();
        for (Shape shape : _shapes) {
            bounds.addLocal(shape.getBounds());
        }
        return bounds;
    }

    @Override
    public Vector2f getNearestPoint (Vector2f point, Vector2f result)
    {
        Vector2f best = null, tmp = new Vector2f();
        for (Shape shape : _shapes) {
            shape.getNearestPoint(point, tmp);
            if (best == null || tmp.distanceSquared(point) < best.distanceSquared(point)) {
                best = new Vector2f(tmp);
            }
        }
        return (best == null) ? result.set(point) : result.set(best);
    }

    @Override
    public Shape transform (Transform2D transform)
    {
        Shape[] shapes = new Shape[_shapes.length];
        for (int ii = 0; ii < shapes.length; ii++) {
            shapes[ii] = _shapes[ii].transform(transform);
        }
        return new c_2(shapes);
    }

    @Override
    public Shape expand (float amount)
    {
        Shape[] shapes = new Shape[_shapes.length];
        for (int ii = 0; ii < shapes.length; ii++) {
            shapes[ii] = _shapes[ii].expand(amount);
        }
        return new c_2(shapes);
    }

    protected Shape[] _shapes;
}
