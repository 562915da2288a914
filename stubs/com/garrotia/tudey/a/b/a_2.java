// Stand-in for the engine's short name of ActorSprite and its nested implementations, written from
// this project's callers. The body of Acting stands under its short name a_3 here, so that the
// project's sprites extending either may make a_3.a_4 activities.
package com.garrotia.tudey.a.b;

import com.garrotia.config.ConfigReference;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Mobile;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.util.TudeyContext;
import com.samskivert.util.HashIntMap;

import java.util.concurrent.ThreadLocalRandom;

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

    /** Short name of {@link ActorSprite.Acting}, which holds the body: an implementation that
     * plays activities (animations) as the actor acts. */
    public static class a_3 extends ActorSprite.Original
    {
        /** A sequence of animations played for one activity. */
        public class Activity
        {
            public Activity (String... anims)
            {
                _anims = new Animation[anims.length];
                for (int ii = 0; ii < anims.length; ii++) {
                    _anims[ii] = _model.getAnimation(anims[ii]);
                }
            }

            @SuppressWarnings("rawtypes")
            public Activity (ConfigReference... anims)
            {
                _anims = new Animation[anims.length];
                for (int ii = 0; ii < anims.length; ii++) {
                    @SuppressWarnings("unchecked") ConfigReference<AnimationConfig> ref = anims[ii];
                    _anims[ii] = _model.createAnimation(ref);
                }
            }

            public Activity (Animation... anims)
            {
                _anims = anims;
            }

            /** Starts the activity, following the given one (or null). */
            public void start (Activity previous)
            {
                if (_anims.length > 0 && _anims[0] != null) {
                    _anims[0].start();
                }
            }

            /** Stops the activity for the given next one (or null). */
            public void stop (Activity next)
            {
                for (Animation anim : _anims) {
                    if (anim != null) {
                        anim.stop();
                    }
                }
            }

            /** Updates the activity while it runs. */
            public void update ()
            {
            }

            /** Returns the priority of the activity over others. */
            public int getPriority ()
            {
                return 0;
            }

            /** Returns the animations, all of the model's own kind. */
            public com.garrotia.opengl.model.a_2[] getAnimations ()
            {
                com.garrotia.opengl.model.a_2[] anims =
                    new com.garrotia.opengl.model.a_2[_anims.length];
                for (int ii = 0; ii < anims.length; ii++) {
                    anims[ii] = (com.garrotia.opengl.model.a_2)_anims[ii];
                }
                return anims;
            }

            protected Animation[] _anims;
        }

        /** Short name of {@link Activity}. */
        public class a_4 extends Activity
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

            @Override
            public void start (Activity previous)
            {
                if (previous == null || previous instanceof a_4) {
                    a((a_4)previous);
                } else {
                    super.start(previous);
                }
            }

            /** Short name of {@link #start}. */
            public void a (a_4 previous)
            {
                super.start(previous);
            }

            @Override
            public void stop (Activity next)
            {
                if (next == null || next instanceof a_4) {
                    b((a_4)next);
                } else {
                    super.stop(next);
                }
            }

            /** Short name of {@link #stop}. */
            public void b (a_4 next)
            {
                super.stop(next);
            }
        }

        public a_3 (TudeyContext ctx, Scope parentScope)
        {
            super(ctx, parentScope);
        }

        public a_3 (TudeyContext ctx, Scope parentScope, ActorSpriteConfig config)
        {
            super(ctx, parentScope, config);
        }

        /** Creates the activity played for a use of the given animations. */
        protected Activity createUseActivity (String... anims)
        {
            return new Activity(anims);
        }

        /** Returns the idle animation. */
        protected Animation getIdle ()
        {
            return Et();
        }

        /** Short name of {@link #getIdle}: the model's "idle". */
        protected com.garrotia.opengl.model.a_2 Et ()
        {
            return _model.getAnimation("idle");
        }

        /** Returns the animation played while the actor moves. */
        protected Animation getMovement (Mobile actor)
        {
            return a(actor);
        }

        /** Short name of {@link #getMovement(Mobile)}: the model's "walk". */
        protected com.garrotia.opengl.model.a_2 a (Mobile actor)
        {
            return _model.getAnimation("walk");
        }

        /** Returns the animation of the movement set for the actor. */
        protected Animation getMovement (
            Mobile actor, float scale, ActorSpriteConfig.MovementSet[] sets, Animation[][] anims)
        {
            com.garrotia.opengl.model.a_2[][] sanims =
                new com.garrotia.opengl.model.a_2[anims.length][];
            for (int ii = 0; ii < anims.length; ii++) {
                sanims[ii] = shortNamed(anims[ii]);
            }
            return a(actor, scale, sets, sanims);
        }

        /** Short name of {@link #getMovement(Mobile,float,ActorSpriteConfig.MovementSet[],
         * Animation[][])}: the first of the first set, here. */
        protected com.garrotia.opengl.model.a_2 a (Mobile actor, float scale,
            ActorSpriteConfig.MovementSet[] sets, com.garrotia.opengl.model.a_2[][] anims)
        {
            return (anims.length > 0 && anims[0].length > 0) ? anims[0][0] : a(actor);
        }

        /** Creates the animations of the weighted animations. */
        protected Animation[] resolve (ActorSpriteConfig.WeightedAnimation[] weighted)
        {
            return a(weighted);
        }

        /** Short name of {@link #resolve(ActorSpriteConfig.WeightedAnimation[])}. */
        protected com.garrotia.opengl.model.a_2[] a (ActorSpriteConfig.WeightedAnimation[] weighted)
        {
            com.garrotia.opengl.model.a_2[] anims =
                new com.garrotia.opengl.model.a_2[weighted.length];
            for (int ii = 0; ii < weighted.length; ii++) {
                ConfigReference<AnimationConfig> ref = weighted[ii].animation;
                anims[ii] = (ref == null) ? null : _model.createAnimation(ref);
            }
            return anims;
        }

        /** Creates the animations of the movement sets. */
        protected Animation[][] resolve (ActorSpriteConfig.MovementSet[] sets)
        {
            return a(sets);
        }

        /** Short name of {@link #resolve(ActorSpriteConfig.MovementSet[])}: the sets name none
         * here. */
        protected com.garrotia.opengl.model.a_2[][] a (ActorSpriteConfig.MovementSet[] sets)
        {
            return new com.garrotia.opengl.model.a_2[sets.length][0];
        }

        /** Picks one of the animations at random by the given weights. */
        protected Animation getWeightedAnimation (Animation[] anims, float[] weights)
        {
            return a(shortNamed(anims), weights);
        }

        /** Short name of {@link #getWeightedAnimation}. */
        protected com.garrotia.opengl.model.a_2 a (
            com.garrotia.opengl.model.a_2[] anims, float[] weights)
        {
            float total = 0f;
            for (float weight : weights) {
                total += weight;
            }
            float pick = ThreadLocalRandom.current().nextFloat() * total;
            for (int ii = 0; ii < anims.length && ii < weights.length; ii++) {
                if ((pick -= weights[ii]) < 0f) {
                    return anims[ii];
                }
            }
            return (anims.length == 0) ? null : anims[anims.length - 1];
        }

        /** The animations as the model's own kind, which the model makes them. */
        protected static com.garrotia.opengl.model.a_2[] shortNamed (Animation[] anims)
        {
            com.garrotia.opengl.model.a_2[] sanims =
                new com.garrotia.opengl.model.a_2[anims.length];
            for (int ii = 0; ii < anims.length; ii++) {
                sanims[ii] = (com.garrotia.opengl.model.a_2)anims[ii];
            }
            return sanims;
        }

        /** The activities by id. */
        protected HashIntMap<Activity> _activities = new HashIntMap<Activity>();

        /** The activities by id (short name). */
        protected HashIntMap<Activity> aZz = _activities;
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
    public com.garrotia.opengl.model.Model u (ConfigReference<ModelConfig> ref)
    {
        return (com.garrotia.opengl.model.Model)spawnTransientModel(ref);
    }

    /** Short name of {@link #spawnAttachedTransientModel}. */
    public com.garrotia.opengl.model.Model t (ConfigReference<ModelConfig> ref)
    {
        return (com.garrotia.opengl.model.Model)spawnAttachedTransientModel(ref);
    }

    /** Short name of {@link #spawnTransientModel(ConfigReference,boolean)}. */
    public com.garrotia.opengl.model.Model c (ConfigReference<ModelConfig> ref, boolean rotate)
    {
        return (com.garrotia.opengl.model.Model)spawnTransientModel(ref, rotate);
    }

    /** Short name of {@link #spawnOffsetTransientModel}. */
    public com.garrotia.opengl.model.Model d (ConfigReference<ModelConfig> ref, boolean rotate)
    {
        return (com.garrotia.opengl.model.Model)spawnOffsetTransientModel(ref, rotate);
    }
}
