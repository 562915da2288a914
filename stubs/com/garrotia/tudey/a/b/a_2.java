// Stand-in for the engine's short name of ActorSprite and its nested implementations, written from
// this project's callers.
package com.garrotia.tudey.a.b;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;

public class a_2 extends ActorSprite
{
    /** Short name of {@link ActorSprite.Implementation}, which implements it. */
    public interface b_2
    {
    }

    /** Short name of {@link ActorSprite.Original}. */
    public static class d extends ActorSprite.Original
    {
        public d (TudeyContext ctx, Scope parentScope)
        {
            super(ctx, parentScope);
            aqE = ctx;
        }

        @Override
        public void setConfig (ActorSpriteConfig config)
        {
            a(config);
        }

        /** Short name of {@link #setConfig}. */
        public void a (ActorSpriteConfig config)
        {
            aZH = (config instanceof ActorSpriteConfig.Default) ?
                (ActorSpriteConfig.Default)config : null;
            super.setConfig(config);
        }

        @Override
        public void update (Actor actor)
        {
            c(actor);
        }

        /** Short name of {@link #update}. */
        public void c (Actor actor)
        {
            super.update(actor);
        }

        @Override
        public void willBeDestroyed ()
        {
            Eo();
        }

        /** Short name of {@link #willBeDestroyed}. */
        public void Eo ()
        {
            super.willBeDestroyed();
        }

        /** An engine hook that the project's sprites answer false to; nothing here asks it. */
        public boolean b (Actor actor)
        {
            return true;
        }

        @Override
        protected ConfigReference<ModelConfig> getModelConfig ()
        {
            return zW();
        }

        /** Short name of {@link #getModelConfig}. */
        protected ConfigReference<ModelConfig> zW ()
        {
            return super.getModelConfig();
        }

        /** Short name of {@link #isControlled}. */
        protected boolean OP ()
        {
            return isControlled();
        }

        /** The context (short name). */
        protected TudeyContext aqE;

        /** The config, where it is a plain model sprite's. */
        protected ActorSpriteConfig.Default aZH;
    }

    /** Short name of {@link ActorSprite.Acting}. */
    public static class a_3 extends ActorSprite.Acting
    {
        /** Short name of {@link ActorSprite.Acting.Activity}. */
        public class a_4 extends ActorSprite.Acting.Activity
        {
            public a_4 (String... anims)
            {
                super(anims);
            }

            public a_4 (Animation... anims)
            {
                super(anims);
            }

            @SuppressWarnings("rawtypes")
            public a_4 (ConfigReference... anims)
            {
                super(anims);
            }
        }

        public a_3 (TudeyContext ctx, Scope parentScope)
        {
            super(ctx, parentScope);
        }
    }

    public a_2 (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
    }

    /** Makes a sprite showing the actor as at the given time. */
    public a_2 (TudeyContext ctx, TudeySceneView view, int timestamp, Actor actor)
    {
        this(ctx, view);
        update(timestamp, actor, true);
    }

    /** Short name of {@link #getActor}. */
    public Actor OK ()
    {
        return getActor();
    }

    /** Short name of {@link #update}. */
    public void a (int timestamp, Actor actor, boolean refresh)
    {
        update(timestamp, actor, refresh);
    }

    /** Short name of {@link #setAttachedVisible}. */
    public void cm (boolean visible)
    {
        setAttachedVisible(visible);
    }

    /** Attaches a model, scaled with the actor if asked. */
    public void a (Model model, boolean scaled)
    {
        if (scaled) {
            attachScaledModel(model);
        } else {
            attachModel(model);
        }
    }

    /** Short name of {@link #getImplementation}. */
    public Implementation OJ ()
    {
        return getImplementation();
    }

    /** Short name of {@link #getFloorMask}. */
    public int OM ()
    {
        return getFloorMask();
    }

    /** Short name of {@link #spawnTransientModel(ConfigReference)}. */
    public com.garrotia.opengl.model.h u (ConfigReference<ModelConfig> ref)
    {
        return (com.garrotia.opengl.model.h)spawnTransientModel(ref);
    }

    /** Short name of {@link #spawnAttachedTransientModel}. */
    public com.garrotia.opengl.model.h t (ConfigReference<ModelConfig> ref)
    {
        return (com.garrotia.opengl.model.h)spawnAttachedTransientModel(ref);
    }

    /** Short name of {@link #spawnTransientModel(ConfigReference,boolean)}. */
    public com.garrotia.opengl.model.h c (ConfigReference<ModelConfig> ref, boolean rotate)
    {
        return (com.garrotia.opengl.model.h)spawnTransientModel(ref, rotate);
    }

    /** Short name of {@link #spawnOffsetTransientModel}. */
    public com.garrotia.opengl.model.h d (ConfigReference<ModelConfig> ref, boolean rotate)
    {
        return (com.garrotia.opengl.model.h)spawnOffsetTransientModel(ref, rotate);
    }

    /** Short name of {@link #attachModel}. */
    public void c (Model model)
    {
        attachModel(model);
    }

    /** Short name of {@link #detachModel}. */
    public void d (Model model)
    {
        detachModel(model);
    }
}
