package com.garrotia.projectx.dungeon.client.sprite;

import com.google.common.collect.Lists;
import com.samskivert.util.ObjectUtil;
import com.garrotia.config.ConfigEvent;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ConfigUpdateListener;
import com.garrotia.expr.Scope;
import com.garrotia.expr.SimpleScope;
import com.garrotia.opengl.model.Model;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionSpriteConfig;
import com.garrotia.tudey.client.TudeySceneView;
import com.garrotia.tudey.client.sprite.ActorSprite;
import com.garrotia.tudey.client.sprite.Sprite;
import com.garrotia.tudey.util.TudeyContext;

import java.util.List;

/**
 * Manages the sprite part of a status condition effect on an actor
 */
public class StatusConditionSprite extends Sprite
    implements ConfigUpdateListener<StatusConditionConfig>
{
    /**
     * Keeps one StatusConditionSprite per active condition for a single actor, with _statusConfigs
     * and _statusSprites as parallel lists that always share indices.
     */
    public static class Delegate
    {
        public Delegate (ActorSprite actorSprite, TudeyContext ctx, TudeySceneView view) {
            _actorSprite = actorSprite;
            _ctx = ctx;
            _view = view;
        }

        /**
         * Updates our condition sprites based on config references that have changed.  Returns
         * the cumulative status change resulting from all of the calls to addStatus.
         */
        protected StatusConditionConfig.StatusChange updateStatuses (
            ConfigReference<StatusConditionConfig>[] conditions)
        {
            // NONE is the starting value, and each added status merges into sc. Statuses that are
            // only kept or cleared contribute nothing to the result.
            StatusConditionConfig.StatusChange sc = StatusConditionConfig.StatusChange.NONE;
            int sIdx = 0;
            // A null or empty array skips matching, leaving sIdx at 0 so the trailing loop clears
            // every current status.
            if (conditions != null && conditions.length > 0)
            {
                // Matching is positional. For current [A,B,C] and new [A,C], B is cleared at index
                // 1, C then matches there, and nothing new is added.
                for (int ii = 0; ii < conditions.length; ii++)
                {
                    // clear any status effects we don't need anymore
                    while (_statusConfigs.size() > sIdx &&
                            !ObjectUtil.equals(conditions[ii], _statusConfigs.get(sIdx)))
                    {
                        // clearStatus shifts later entries down, so sIdx stays fixed and the loop
                        // re-tests whichever entry slides into that slot.
                        clearStatus(sIdx);
                    }
                    // add the new one
                    if (_statusConfigs.size() <= sIdx)
                    {
                        // Only reached once the list has been trimmed down to sIdx entries, so the
                        // append lands exactly at index sIdx.
                        sc = sc.merge(addStatus(conditions[ii]));
                    }
                    sIdx++;
                }
            }

            // clear anything hanging off at the end of the list
            for (int ii = _statusConfigs.size() - 1; ii >= sIdx; ii--)
            {
                // Walks backwards so each removal leaves the lower indices still to be cleared
                // unchanged.
                clearStatus(ii);
            }
            return sc;
        }

        /**
         * Adds a new status condition sprite based on the provided config reference, and returns
         * the status change resulting from that new effect.
         */
        protected StatusConditionConfig.StatusChange addStatus (
            ConfigReference<StatusConditionConfig> ref)
        {
            // Assumes ref resolves. A null config here throws before anything is added, which
            // keeps the two lists aligned.
            StatusConditionConfig config =
                _ctx.getConfigManager().getConfig(StatusConditionConfig.class, ref);
            StatusConditionConfig.Original original = config.getOriginal(_ctx.getConfigManager());
            StatusConditionSprite sprite =
                new StatusConditionSprite(_ctx, _view, config, _actorSprite);
            // Stores a private copy so that later changes to the caller's reference cannot corrupt
            // the equality comparisons made in updateStatuses.
            ConfigReference<StatusConditionConfig> copy = new ConfigReference<>();
            ref.copy(copy);
            _statusConfigs.add(copy);
            _statusSprites.add(sprite);
            return original.statusChange;
        }

        /**
         * Removes the status condition and corresponding sprite at the specified index
         */
        protected void clearStatus (int index)
        {
            _statusConfigs.remove(index);
            // The sprite is disposed as it is removed, which runs its implementation's removal
            // effects.
            _statusSprites.remove(index).dispose();
        }

        protected List<ConfigReference<StatusConditionConfig>> _statusConfigs =
            Lists.newArrayList();
        protected List<StatusConditionSprite> _statusSprites = Lists.newArrayList();
        protected ActorSprite _actorSprite;
        protected TudeyContext _ctx;
        protected TudeySceneView _view;
    }

    /** The base implementation class. */
    public static abstract class Implementation extends SimpleScope
    {
        public Implementation (Scope parentScope)
        {
            super(parentScope);
        }

        // documentation inherited
        public String getScopeName ()
        {
            return "impl";
        }

        /** Called when the implementation is first created. */
        public void wasCreated ()
        {
            // nothing by default
        }

        /** Called just before the implementation will be destroyed. */
        public void willBeDestroyed ()
        {
            // nothing by default
        }
    }
    /** Implementation for originals. */
    public static class Original extends Implementation
    {
        public Original (TudeyContext ctx, Scope parentScope, StatusConditionSpriteConfig config)
        {
            this(ctx, parentScope);
            setConfig(config);
        }

        public void setConfig(StatusConditionSpriteConfig config)
        {
            _config = config;
        }

        @Override
        public void wasCreated ()
        {
            // The parent scope is assumed to be a StatusConditionSprite, as set up by the
            // getSpriteImplementation call in updateFromConfig.
            ActorSprite sprite = ((StatusConditionSprite)getParentScope()).getActorSprite();
            sprite.spawnTransientModel(_config.applicationTransient);
            // The model is optional. _model stays null without one, and willBeDestroyed checks for
            // that before detaching.
            if (_config.model != null)
            {
                _model = new Model(_ctx);
                _model.setParentScope(this);
                _model.setConfig(_config.model);
                sprite.attachScaledModel(_model);
            }
        }

        @Override
        public void willBeDestroyed ()
        {
            ActorSprite sprite = ((StatusConditionSprite)getParentScope()).getActorSprite();
            if (_model != null)
            {
                sprite.detachModel(_model);
            }
            // The removal transient is spawned after the model is detached, so the two effects do
            // not overlap.
            sprite.spawnTransientModel(_config.removalTransient);
        }

        /**
         * Constructor for Original
         */
        protected Original (TudeyContext ctx, Scope parentScope)
        {
            super(parentScope);
            _ctx = ctx;
        }

        protected TudeyContext _ctx;
        protected StatusConditionSpriteConfig _config;
        protected Model _model;
    }

    /**
     * Status condition effect
     */
    public StatusConditionSprite (TudeyContext ctx, TudeySceneView view, StatusConditionConfig config,
        ActorSprite actorSprite)
    {
        super(ctx, view);
        _actorSprite = actorSprite;
        _config = config;
        // Registers for config updates so that edits to the config swap or update the
        // implementation while the sprite is alive.
        _config.addListener(this);
        updateFromConfig();
        // Runs after updateFromConfig, so _impl is already set. The constructor therefore assumes
        // the config yields a non-null implementation.
        _impl.wasCreated();
    }

    /**
     * Returns a reference to this sprite's implementation class.
     */
    public Implementation getImplementation ()
    {
        return _impl;
    }

    /**
     * Returns the sprite for the actor that this is attached to
     */
    public ActorSprite getActorSprite ()
    {
        return _actorSprite;
    }

    // documentation inherited
    @Override
    public void dispose ()
    {
        // Removal effects run first, while the actor sprite and scope are still intact, and only
        // then is the sprite torn down.
        _impl.willBeDestroyed();
        _config.removeListener(this);
        super.dispose();
        _impl.dispose();
    }

    // documentation inherited from interface ConfigUpdateListener
    public void configUpdated (ConfigEvent<StatusConditionConfig> event)
    {
        updateFromConfig();
    }

    /**
     * Creates or updates the sprite implementation based on the config.
     */
    protected void updateFromConfig ()
    {
        // create or update the sprite implementation if it's a new class
        Implementation nimpl = _config.getSpriteImplementation(_ctx, this, _impl);
        // The config may hand back the existing implementation. It is disposed only when a
        // different instance replaces it, so a reused one stays alive.
        if (_impl != nimpl)
        {
            if (_impl != null)
            {
                // The replaced implementation is disposed without a willBeDestroyed call here.
                _impl.dispose();
            }
            _impl = nimpl;
        }
    }

    /** The effect config. */
    protected StatusConditionConfig _config;
    protected ActorSprite _actorSprite;
    protected Implementation _impl;
}
