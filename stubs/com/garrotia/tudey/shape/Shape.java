// Stand-in for the engine's Shape, written from this project's callers: a 2D shape (point,
// circle or segment) that can be moved and tested for intersection.
package com.garrotia.tudey.shape;

import com.garrotia.math.FloatMath;
import com.garrotia.math.Rect;
import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;

public abstract class Shape
{
    public abstract Vector2f getCenter ();

    public abstract Rect getBounds ();
    public Rect PS () { return getBounds(); }

    /** Returns the point of this shape nearest to the given one, stored in result. */
    public abstract Vector2f getNearestPoint (Vector2f point, Vector2f result);

    /** Returns a copy moved and turned by the transform. */
    public abstract Shape transform (Transform2D transform);

    /** Returns a copy grown by the given amount. */
    public abstract Shape expand (float amount);

    /** Returns a shape covering this one along the translation: here a circle around the path. */
    public Shape sweep (Vector2f translation)
    {
        Rect bounds = getBounds();
        float extent = FloatMath.hypot(bounds.getWidth(), bounds.getHeight()) / 2f + getRadius();
        return new Circle(getCenter().add(translation.mult(0.5f)),
            extent + translation.length() / 2f);
    }

    /** The distance from the shape's outline at which it counts as touched. */
    protected float getRadius ()
    {
        return 0f;
    }

    /** Finds how far the other shape must move out of this one, storing it in result. */
    public Vector2f getPenetration (Shape other, Vector2f result)
    {
        if (!intersects(other)) {
            return result.set(0f, 0f);
        }
        Vector2f center = other.getCenter();
        Vector2f near = getNearestPoint(center, new Vector2f());
        Vector2f dir = center.subtract(near);
        float dist = dir.length();
        float depth = getRadius() + other.getRadius() - dist;
        if (dist == 0f) {
            dir = center.subtract(getCenter());
            dist = dir.length();
            if (dist == 0f) {
                return result.set(depth, 0f);
            }
        }
        return result.set(dir.x / dist * depth, dir.y / dist * depth);
    }

    /** Whether this shape and the other overlap. */
    public boolean intersects (Shape other)
    {
        if (this instanceof Segment && other instanceof Segment) {
            return ((Segment)this).crosses((Segment)other);
        }
        return distance(this, other) <= getRadius() + other.getRadius();
    }

    /** Returns the distance between the cores of two shapes (points or segments). */
    protected static float distance (Shape a, Shape b)
    {
        Vector2f pa = a.getNearestPoint(b.getCenter(), new Vector2f());
        Vector2f pb = new Vector2f();
        for (int ii = 0; ii < 4; ii++) {
            b.getNearestPoint(pa, pb);
            a.getNearestPoint(pb, pa);
        }
        return pa.distance(b.getNearestPoint(pa, pb));
    }

    protected static Vector2f transformPoint (Transform2D transform, Vector2f point)
    {
        Vector2f result = new Vector2f(point).rotateLocal(transform.getRotation());
        return result.addLocal(transform.getTranslation());
    }
}
