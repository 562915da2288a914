// Stand-in for the engine's Point shape, written from this project's callers.
package com.garrotia.tudey.shape;

import com.garrotia.math.Rect;
import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;

public class Point extends Shape
{
    public Point (Vector2f location)
    {
        _location.set(location);
    }

    public Point ()
    {
    }

    public Vector2f getLocation () { return _location; }

    /** Called after the location was changed in place; a point keeps no separate bounds. */
    public void updateBounds ()
    {
    }

    @Override
    public Vector2f getCenter () { return _location; }

    @Override
    public Rect getBounds () { return new Rect(_location, _location); }

    @Override
    public Vector2f getNearestPoint (Vector2f point, Vector2f result)
    {
        return result.set(_location);
    }

    @Override
    public Shape transform (Transform2D transform)
    {
        return new Point(transformPoint(transform, _location));
    }

    @Override
    public Shape expand (float amount)
    {
        return new Circle(_location, amount);
    }

    protected final Vector2f _location = new Vector2f();
}
