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
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.config.ActorSpriteConfig;
import com.garrotia.tudey.data.TudeyOccupantInfo;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.util.ActorAdvancer;
import com.garrotia.tudey.util.TudeyContext;

import java.util.ArrayList;
import java.util.List;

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
            _ctx = aqE = ctx;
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
            a(config);
        }

        /** Short name of {@link #setConfig}. */
        public void a (ActorSpriteConfig config)
        {
            _config = config;
            aZH = (config instanceof ActorSpriteConfig.Default) ?
                (ActorSpriteConfig.Default)config : null;
            _model.setConfig(getModelConfig());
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

        /** Same as {@link #setConfig}, for the configs that hand themselves on by this name. */
        public void applyConfig (ActorSpriteConfig config)
        {
            setConfig(config);
        }

        /** Returns the model config shown: the config's model, if it names one. */
        protected ConfigReference<ModelConfig> getModelConfig ()
        {
            return zW();
        }

        /** Short name of {@link #getModelConfig}. */
        protected ConfigReference<ModelConfig> zW ()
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

        /** Short name of {@link #isControlled}. */
        protected boolean OP ()
        {
            return isControlled();
        }

        protected TudeyContext _ctx;
        protected TudeySceneView _view;
        protected ActorSpriteConfig _config;
        protected Model _model;

        /** The context (short name). */
        protected TudeyContext aqE;

        /** The config, where it is a plain model sprite's (short name). */
        protected ActorSpriteConfig.Default aZH;
    }

    /** An implementation that plays activities (animations) as the actor acts; its body stands
     * under its short name, which the project's sprites extend too. */
    public static class Acting extends com.garrotia.tudey.a.b.a_2.a_3
    {
        public Acting (TudeyContext ctx, Scope parentScope)
        {
            super(ctx, parentScope);
        }

        public Acting (TudeyContext ctx, Scope parentScope, ActorSpriteConfig config)
        {
            super(ctx, parentScope, config);
        }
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
        return (ref == null) ? null : new com.garrotia.opengl.model.Model(_ctx, ref);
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
