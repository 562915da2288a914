// Stand-in for the engine's short name of ActorSprite and its nested implementations, written from
// this project's callers.
package com.garrotia.tudey.a.b;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.ModelConfig;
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
        }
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

    /** Short name of {@link #getActor}. */
    public Actor OK ()
    {
        return getActor();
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
    public Model u (ConfigReference<ModelConfig> ref)
    {
        return spawnTransientModel(ref);
    }

    /** Short name of {@link #spawnAttachedTransientModel}. */
    public Model t (ConfigReference<ModelConfig> ref)
    {
        return spawnAttachedTransientModel(ref);
    }

    /** Short name of {@link #spawnTransientModel(ConfigReference,boolean)}. */
    public Model c (ConfigReference<ModelConfig> ref, boolean rotate)
    {
        return spawnTransientModel(ref, rotate);
    }

    /** Short name of {@link #spawnOffsetTransientModel}. */
    public Model d (ConfigReference<ModelConfig> ref, boolean rotate)
    {
        return spawnOffsetTransientModel(ref, rotate);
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
