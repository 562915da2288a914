// Stand-in for the engine's ActorSprite (the sprite of an actor); draws nothing, written from this
// project's callers.
package com.garrotia.tudey.client.sprite;

import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.data.UserMessage;
import com.garrotia.expr.Scope;
import com.garrotia.expr.SimpleScope;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.model.Animation;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.TudeyOccupantInfo;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.data.actor.Mobile;
import com.garrotia.tudey.util.ActorAdvancer;
import com.garrotia.tudey.util.TudeyContext;
import com.samskivert.util.HashIntMap;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ThreadLocalRandom;

/**
 * Keeps the actor shown, its implementation and the models attached to it; a transient model is
 * made and dropped at once, as nothing plays.
 */
public class ActorSprite extends com.garrotia.tudey.a.b.o
    implements com.garrotia.tudey.data.actor.a_2
{
    /** What the sprite does for its config. */
    public static abstract class Implementation extends SimpleScope
        implements com.garrotia.tudey.a.b.a_2.b_2
    {
        public Implementation (Scope parentScope)
        {
            super(parentScope);
        }

        /** Updates for the actor's new state. */
        public void update (Actor actor)
        {
            _actor = actor;
        }

        public boolean isHoverable ()
        {
            return false;
        }

        public boolean isClickable ()
        {
            return false;
        }

        /** Handles an input event; returns whether it was handled. */
        public boolean dispatchEvent (Event event)
        {
            return false;
        }

        /** Notes that the occupant controlling the actor entered. */
        public void occupantEntered (TudeyOccupantInfo info)
        {
            _occupantInfo = info;
        }

        public void occupantLeft (TudeyOccupantInfo info)
        {
            _occupantInfo = null;
        }

        public void occupantUpdated (TudeyOccupantInfo oinfo, TudeyOccupantInfo ninfo)
        {
            _occupantInfo = ninfo;
        }

        /** Returns the text of the sprite's tooltip, or null for none. */
        public String getTooltipText ()
        {
            return null;
        }

        /** Shows a chat message from the actor; returns whether it was shown (it is not). */
        public boolean displayMessage (UserMessage msg, boolean alreadyDisplayed)
        {
            return false;
        }

        public void clearMessages ()
        {
        }

        /** Called when the actor is about to be removed. */
        public void willBeDestroyed ()
        {
        }

        public void dispose ()
        {
        }

        protected Actor _actor;
        protected TudeyOccupantInfo _occupantInfo;
    }

    /** The implementation that shows the actor's model. */
    public static class Original extends Implementation
    {
        public Original (TudeyContext ctx, Scope parentScope)
        {
            super(parentScope);
            _ctx = ctx;
            _view = (parentScope instanceof Sprite) ? ((Sprite)parentScope)._view : null;
            _model = new Model(ctx);
            _model.setParentScope(this);
        }

        public Original (TudeyContext ctx, Scope parentScope, ActorSpriteConfig config)
        {
            this(ctx, parentScope);
            setConfig(config);
        }

        public void setConfig (ActorSpriteConfig config)
        {
            _config = config;
            _model.setConfig(getModelConfig());
        }

        /** Same as {@link #setConfig}, for the configs that hand themselves on by this name. */
        public void applyConfig (ActorSpriteConfig config)
        {
            setConfig(config);
        }

        /** Returns the model config shown: the config's model, if it names one. */
        protected ConfigReference<ModelConfig> getModelConfig ()
        {
            return (_config instanceof ActorSpriteConfig.Default) ?
                ((ActorSpriteConfig.Default)_config).model : null;
        }

        /** Returns the style of the tooltip window. */
        public String getTooltipWindowStyle ()
        {
            return "Default/Window";
        }

        /** Creates the component shown in the tooltip. */
        public Component createTooltipComponent (String tiptext)
        {
            return new Label(_ctx, tiptext);
        }

        /** Returns whether the actor's name label should show. */
        protected boolean shouldShowLabel ()
        {
            return false;
        }

        /** Returns whether the actor shown is the one this client controls. */
        protected boolean isControlled ()
        {
            return _actor != null && _view != null &&
                _view.getController().isControlledId(_actor.getId());
        }

        protected TudeyContext _ctx;
        protected TudeySceneView _view;
        protected ActorSpriteConfig _config;
        protected Model _model;
    }

    /** An implementation that plays activities (animations) as the actor acts. */
    public static class Acting extends Original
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

        public Acting (TudeyContext ctx, Scope parentScope)
        {
            super(ctx, parentScope);
        }

        public Acting (TudeyContext ctx, Scope parentScope, ActorSpriteConfig config)
        {
            super(ctx, parentScope, config);
        }

        /** Creates the activity played for a use of the given animations. */
        protected Activity createUseActivity (String... anims)
        {
            return new Activity(anims);
        }

        /** Returns the idle animation: the model's "idle". */
        protected Animation getIdle ()
        {
            return _model.getAnimation("idle");
        }

        /** Returns the animation played while the actor moves. */
        protected Animation getMovement (Mobile actor)
        {
            return _model.getAnimation("walk");
        }

        /** Returns the animation of the movement set for the actor (the first, here). */
        protected Animation getMovement (
            Mobile actor, float scale, ActorSpriteConfig.MovementSet[] sets, Animation[][] anims)
        {
            return (anims.length > 0 && anims[0].length > 0) ? anims[0][0] : getMovement(actor);
        }

        /** Creates the animations of the weighted animations. */
        protected Animation[] resolve (ActorSpriteConfig.WeightedAnimation[] weighted)
        {
            Animation[] anims = new Animation[weighted.length];
            for (int ii = 0; ii < weighted.length; ii++) {
                ConfigReference<AnimationConfig> ref = weighted[ii].animation;
                anims[ii] = (ref == null) ? null : _model.createAnimation(ref);
            }
            return anims;
        }

        /** Creates the animations of the movement sets (the sets name none here). */
        protected Animation[][] resolve (ActorSpriteConfig.MovementSet[] sets)
        {
            return new Animation[sets.length][0];
        }

        /** Picks one of the animations at random by the given weights. */
        protected Animation getWeightedAnimation (Animation[] anims, float[] weights)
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

        /** The activities by id. */
        protected HashIntMap<Activity> _activities = new HashIntMap<Activity>();
    }

    public ActorSprite (TudeyContext ctx, TudeySceneView view)
    {
        super(ctx, view);
        _model = new Model(ctx);
    }

    public Actor getActor ()
    {
        return _actor;
    }

    /** The short name callers use for {@link #getActor}. */
    public Actor OK ()
    {
        return getActor();
    }

    /** Shows the actor in its state at the given time: the implementation updates for it. */
    public void update (int timestamp, Actor actor, boolean refresh)
    {
        _actor = actor;
        if (_impl != null) {
            _impl.update(actor);
        }
    }

    /** Shows or hides the models attached to the sprite, as the actor's model is. */
    public void setAttachedVisible (boolean visible)
    {
        for (Model model : _attached) {
            model.setVisible(visible);
        }
    }

    public Implementation getImplementation ()
    {
        return _impl;
    }

    /** Returns the advancer that runs the actor ahead locally, or null if it is not. */
    public ActorAdvancer getAdvancer ()
    {
        return _advancer;
    }

    @Override
    public Model getModel ()
    {
        return _model;
    }

    @Override
    public boolean isClickable ()
    {
        return _impl != null && _impl.isClickable();
    }

    /** Returns the models attached to the sprite. */
    public Model[] getModels ()
    {
        return _attached.toArray(new Model[_attached.size()]);
    }

    /** Returns the collision mask of the floor the actor stands on. */
    public int getFloorMask ()
    {
        return _floorMask;
    }

    public void attachModel (Model model)
    {
        _attached.add(model);
    }

    public void attachScaledModel (Model model)
    {
        attachModel(model);
    }

    public void attachScaledModel (Model model, float scale)
    {
        attachModel(model);
    }

    public void detachModel (Model model)
    {
        _attached.remove(model);
    }

    /** Plays a model once at the actor (made and done at once here); returns it. */
    public Model spawnTransientModel (ConfigReference<ModelConfig> ref)
    {
        return spawnTransientModel(ref, false);
    }

    public Model spawnTransientModel (ConfigReference<ModelConfig> ref, boolean rotate)
    {
        return (ref == null) ? null : new com.garrotia.opengl.model.h(_ctx, ref);
    }

    public Model spawnAttachedTransientModel (ConfigReference<ModelConfig> ref)
    {
        return spawnTransientModel(ref, false);
    }

    public Model spawnOffsetTransientModel (ConfigReference<ModelConfig> ref, boolean rotate)
    {
        return spawnTransientModel(ref, rotate);
    }

    protected Actor _actor;
    protected Implementation _impl;
    protected ActorAdvancer _advancer;
    protected Model _model;
    protected List<Model> _attached = new ArrayList<Model>();
    protected int _floorMask;
}
