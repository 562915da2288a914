// Stand-in for the engine's Circle shape, written from this project's callers.
package com.garrotia.tudey.shape;

import com.garrotia.math.Rect;
import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;

public class Circle extends Shape
{
    public float radius;

    public Circle (Vector2f center, float radius)
    {
        _center.set(center);
        this.radius = radius;
    }

    @Override
    public Vector2f getCenter () { return _center; }

    @Override
    public Rect getBounds ()
    {
        return new Rect(new Vector2f(_center.x - radius, _center.y - radius),
            new Vector2f(_center.x + radius, _center.y + radius));
    }

    @Override
    public Vector2f getNearestPoint (Vector2f point, Vector2f result)
    {
        float dist = point.distance(_center);
        if (dist <= radius) {
            return result.set(point);
        }
        return result.set(point).subtractLocal(_center).multLocal(radius / dist).addLocal(_center);
    }

    @Override
    public Shape transform (Transform2D transform)
    {
        return new Circle(transformPoint(transform, _center), radius);
    }

    @Override
    public Shape expand (float amount)
    {
        return new Circle(_center, radius + amount);
    }

    @Override
    protected float getRadius ()
    {
        return radius;
    }

    @Override
    public boolean intersects (Shape other)
    {
        return distance(new Point(_center), other) <= radius + other.getRadius();
    }

    protected final Vector2f _center = new Vector2f();
}
