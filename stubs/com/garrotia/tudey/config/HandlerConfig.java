// Stand-in for the engine's HandlerConfig, written from this project's callers: an event
// handler of a placeable or actor that runs an action, handled by the server's HandlerLogic.
package com.garrotia.tudey.config;

import com.garrotia.export.Exportable;
import com.garrotia.tudey.shape.config.ShapeConfig;

public abstract class HandlerConfig extends com.garrotia.util.DeepObject
    implements Exportable
{
    /** A handler that runs an action. */
    public static abstract class ActionHandlerConfig extends HandlerConfig
    {
        public ActionConfig action = new ActionConfig.None();
    }

    /** Does nothing. */
    public static class None extends HandlerConfig
    {
        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.HandlerLogic$None"; }
    }

    /** Runs its action when the named signal starts. */
    public static class SignalStart extends ActionHandlerConfig
    {
        public String name = "";

        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.HandlerLogic$SignalStart"; }
    }

    /** The shape intersections are checked against. */
    public static abstract class IntersectionShape extends com.garrotia.util.DeepObject
    implements Exportable
    {
        /** Returns the shape for the owner's shape and transform (result may be reused). */
        public abstract com.garrotia.tudey.shape.Shape getShape (
            com.garrotia.tudey.shape.Shape shape, com.garrotia.math.Transform2D transform,
            com.garrotia.tudey.shape.Shape result);
    }

    /** The owner's own shape. */
    public static class DefaultShape extends IntersectionShape
    {
        @Override
        public com.garrotia.tudey.shape.Shape getShape (
            com.garrotia.tudey.shape.Shape shape, com.garrotia.math.Transform2D transform,
            com.garrotia.tudey.shape.Shape result)
        {
            return shape;
        }
    }

    /** Runs its action on intersections with the shape. */
    public static abstract class BaseIntersection extends ActionHandlerConfig
    {
        public IntersectionShape shape = new DefaultShape();
        public ShapeConfig shapeConfig;
    }

    /** Runs its action when the count of intersecting logics changes. */
    public static abstract class BaseIntersectionCount extends BaseIntersection
    {
    }

    public abstract String getLogicClassName ();

    public void invalidate ()
    {
    }
}
