// Stand-in for the engine's ShapeConfig, written from this project's callers: the config of
// a shape, which it creates.
package com.garrotia.tudey.shape.config;

import com.garrotia.export.Exportable;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.shape.Shape;

public abstract class ShapeConfig extends com.garrotia.util.DeepObject
    implements Exportable
{
    /** A point at the origin. */
    public static class Point extends ShapeConfig
    {
        @Override
        protected Shape createShape ()
        {
            return new com.garrotia.tudey.shape.Point(new Vector2f());
        }
    }

    /** A circle about the origin. */
    public static class Circle extends ShapeConfig
    {
        public float radius = 1f;

        @Override
        protected Shape createShape ()
        {
            return new com.garrotia.tudey.shape.Circle(new Vector2f(), radius);
        }
    }

    /** Returns the (cached) shape. */
    public Shape getShape ()
    {
        if (_shape == null) {
            _shape = createShape();
        }
        return _shape;
    }

    public void invalidate ()
    {
        _shape = null;
    }

    protected abstract Shape createShape ();

    protected transient Shape _shape;
}
