// Stand-in for the engine's ActorSpriteConfig, written from this project's callers: how the
// client shows an actor; each kind creates or reconfigures the sprite implementation.
package com.garrotia.tudey.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.export.Exportable;
import com.garrotia.opengl.util.PreloadableSet;
import com.garrotia.tudey.a.b.a_2;
import com.garrotia.expr.Scope;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;

public abstract class ActorSpriteConfig extends com.garrotia.util.DeepObject
    implements Exportable
{
    /** An animation with the weight of its random choice. */
    public static class WeightedAnimation extends com.garrotia.util.DeepObject
    implements Exportable
    {
        public float weight = 1f;
        public ConfigReference<com.garrotia.opengl.model.config.AnimationConfig> animation;
    }

    /** The animations of a kind of movement. */
    public static class MovementSet extends com.garrotia.util.DeepObject
    implements Exportable
    {
        public float speed = 1f;

        public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
        {
        }
    }

    /** The look of one state of an entry or actor. */
    public static class State extends com.garrotia.util.DeepObject
    implements Exportable
    {
        public ConfigReference<com.garrotia.opengl.model.config.AnimationConfig> animation;
    }

    /** The plain sprite: a model. */
    public static class Default extends ActorSpriteConfig
    {
        public ConfigReference<com.garrotia.opengl.model.config.ModelConfig> model;

        /** The mask of the floor the sprite stands on. */
        public int floorMask;
    }

    /** A sprite that animates its movement. */
    public static class Moving extends Default
    {
        public WeightedAnimation[] idles = new WeightedAnimation[0];
        public MovementSet[] movements = new MovementSet[0];

        /** The scale of the movement speeds. */
        public float scale = 1f;

        /** Returns the weights of the given animations, in order. */
        protected static float[] createWeights (WeightedAnimation[] anims)
        {
            float[] weights = new float[anims.length];
            for (int ii = 0; ii < anims.length; ii++) {
                weights[ii] = anims[ii].weight;
            }
            return weights;
        }
    }

    /** A sprite showing the state of a scene entry. */
    public static class StatefulEntry extends Default
    {
        public State[] states = new State[0];
    }

    /** Creates or reconfigures the sprite implementation (null if the client makes none). */
    public ActorSprite.Implementation getImplementation (
        TudeyContext ctx, Scope parentScope, ActorSprite.Implementation oldImpl)
    {
        return (parentScope instanceof Scope) ?
            (ActorSprite.Implementation)a(asShort(ctx), (Scope)parentScope, oldImpl) : oldImpl;
    }

    /** Returns the context as the short-named type that subclasses take (a view of it). */
    protected static TudeyContext asShort (final TudeyContext ctx)
    {
        if (ctx instanceof TudeyContext) {
            return (TudeyContext)ctx;
        }
        return (TudeyContext)java.lang.reflect.Proxy.newProxyInstance(TudeyContext.class.getClassLoader(),
            new Class<?>[] { TudeyContext.class }, new java.lang.reflect.InvocationHandler() {
                public Object invoke (Object proxy, java.lang.reflect.Method method,
                    Object[] args) throws Throwable {
                    if (method.getName().equals("rr")) {
                        return ctx.getLocationDirector();
                    }
                    try {
                        return method.invoke(ctx, args);
                    } catch (java.lang.reflect.InvocationTargetException e) {
                        throw e.getCause();
                    }
                }
            });
    }

    /** The same under its short name, as subclasses override it. */
    public a_2.b_2 a (TudeyContext ctx, Scope scope, a_2.b_2 sprite)
    {
        return sprite;
    }

    public void getPreloads (ConfigManager cfgmgr, PreloadableSet preloads)
    {
    }

    public void invalidate ()
    {
    }
}
