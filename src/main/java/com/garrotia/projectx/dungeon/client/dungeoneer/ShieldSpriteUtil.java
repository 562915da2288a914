package com.garrotia.projectx.dungeon.client.dungeoneer;

import com.google.common.collect.HashMultimap;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multimap;
import com.google.common.collect.Multiset;
import com.garrotia.config.ConfigEvent;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.k;
import com.garrotia.expr.Scope;
import com.garrotia.expr.SimpleScope;
import com.garrotia.projectx.dungeon.config.StatusConditionConfig;
import com.garrotia.projectx.dungeon.config.StatusConditionSpriteConfig;
import com.garrotia.tudey.a.b.o;
import com.garrotia.tudey.util.TudeyContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Iterator;
import java.util.Map;

/**
 * A sprite that displays a status condition.
 */
public final class ShieldSpriteUtil extends o
    implements k<StatusConditionConfig>
{
    /**
     * Manages the sprites associated with a set of status conditions.
     */
    public static final class StatusConditionManager
    {
        /**
         * Creates a new status condition manager.
         */
        public StatusConditionManager (
            com.garrotia.tudey.a.b.a_2 scene,
            TudeyContext context, com.garrotia.tudey.a.k view)
        {
            _scene = scene;
            _context = context;
            _view = view;
        }

        /**
         * Updates the sprites for the supplied set of status conditions.
         *
         * @return the merged status change for all added statuses
         */
        protected final StatusConditionConfig.StatusChange updateSprites (
            ConfigReference<StatusConditionConfig>[] conditions)
        {
            // Starts at NONE. A status whose sprites all exist already leaves nchange null, so
            // only statuses that gain a sprite on this pass add to the merged change.
            StatusConditionConfig.StatusChange change = StatusConditionConfig.StatusChange.NONE;

            // count the number of occurrences of each status
            Multiset<ConfigReference<StatusConditionConfig>> statuses =
                HashMultiset.create();
            // Null or empty input leaves the multiset empty, so the removal pass below disposes
            // every existing sprite.
            if (conditions != null && conditions.length > 0) {
                statuses.addAll(Arrays.asList(conditions));
            }

            // iterate through unique statuses, adding sprites
            if (!statuses.isEmpty()) {
                // The entry set visits each distinct reference once, together with its occurrence
                // count.
                for (Multiset.Entry<ConfigReference<
                        StatusConditionConfig>> entry :
                            statuses.entrySet()) {
                    ConfigReference<StatusConditionConfig> ref =
                        entry.getElement();

                    // load the status config, resolve the original
                    StatusConditionConfig config = _context.getConfigManager().
                        a(StatusConditionConfig.class, ref);
                    StatusConditionConfig.Original orig = config.getOriginal(
                        _context.getConfigManager());

                    // Guava returns a live view here, never null and possibly empty, so its size
                    // follows later puts under an equal key.
                    Collection<ShieldSpriteUtil> sprites =
                        _sprites.get(ref);
                    StatusConditionConfig.StatusChange nchange = null;

                    // add sprites for any stacking statuses
                    int qty = (orig.stackSprites) ? entry.getCount() : 1;
                    // This only adds sprites; surplus sprites from a stack that shrank are dropped
                    // in the removal pass.
                    while (qty > sprites.size()) {
                        ShieldSpriteUtil sprite =
                            new ShieldSpriteUtil(_context, _view, config, _scene);
                        _sprites.put(ref.gV(), sprite);

                        nchange = orig.statusChange; // same for all
                    }

                    // update the overall change
                    change = change.merge(nchange);
                }
            }

            // iterate through the existing sprites, removing any that don't
            // correspond to current statuses
            Iterator<Map.Entry<ConfigReference<
                StatusConditionConfig>, ShieldSpriteUtil>> it =
                    _sprites.entries().iterator();
            // Each sprite, including ones just created, uses up one occurrence of its reference in
            // the multiset. Once the count is gone, the remaining sprites for that reference are
            // disposed. For example, a count of 2 with 3 sprites keeps two and disposes one.
            while (it.hasNext()) {
                Map.Entry<ConfigReference<
                    StatusConditionConfig>, ShieldSpriteUtil> entry =
                        it.next();

                // remove the key from the status set
                ConfigReference<StatusConditionConfig> type = entry.getKey();
                if (!statuses.remove(type)) {
                    // no longer present, so get rid of the sprite
                    ShieldSpriteUtil sprite = entry.getValue();
                    sprite.dispose();
                    // Removing through the iterator is the only way to drop entries while
                    // iterating without a ConcurrentModificationException.
                    it.remove();
                }
            }
            return change;
        }

        /** The scene to which we are attached. */
        private com.garrotia.tudey.a.b.a_2 _scene;

        /** The active status sprites. */
        private Multimap<ConfigReference<StatusConditionConfig>,
            ShieldSpriteUtil> _sprites = HashMultimap.create();

        /** The scene view. */
        private com.garrotia.tudey.a.k _view;

        /** The application context. */
        private TudeyContext _context;
    }

    /**
     * The base class for the impl property.
     */
    public static abstract class StatusCondition extends SimpleScope
    {
        /**
         * Creates a new status condition impl.
         */
        public StatusCondition (Scope scope)
        {
            super(scope);
        }

        @Override // documentation inherited
        public String getScopeName ()
        {
            return "impl";
        }

        /**
         * Called when the status becomes effective.
         */
        public void activate ()
        {
            // nothing by default
        }

        /**
         * Called when the status stops being effective.
         */
        public void deactivate ()
        {
            // nothing by default
        }
    }

    /**
     * A status condition that provides a visual representation.
     */
    public static class StatusConditionVisual extends StatusCondition
    {
        /**
         * Creates a new status condition visual.
         */
        public StatusConditionVisual (
            TudeyContext context, Scope scope,
            StatusConditionSpriteConfig config)
        {
            // The config must be set before activate or deactivate runs, since both read it.
            this(context, scope);
            setSpriteConfig(config);
        }

        /**
         * Sets the sprite config.
         */
        public final void setSpriteConfig (StatusConditionSpriteConfig config)
        {
            _spriteConfig = config;
        }

        @Override // documentation inherited
        public final void activate ()
        {
            // add the application transient, then the model to the scene
            com.garrotia.tudey.a.b.a_2 scene = ((ShieldSpriteUtil)getParentScope()).getScene();
            scene.u(
                _spriteConfig.applicationTransient);
            // The model is optional. deactivate relies on _model staying null when none was
            // configured.
            if (_spriteConfig.model != null) {
                _model = new com.garrotia.opengl.model.Model(_context);
                _model.setParentScope(this);
                _model.setConfig(_spriteConfig.model);
                scene.attachModel(_model);
            }
        }

        @Override // documentation inherited
        public final void deactivate ()
        {
            // remove the model from the scene
            com.garrotia.tudey.a.b.a_2 scene = ((ShieldSpriteUtil)getParentScope()).getScene();
            // Null when the config had no model at activation.
            if (_model != null) {
                scene.detachModel(_model);
            }

            // add the removal transient
            scene.u(
                _spriteConfig.removalTransient);
        }

        /** The application context. */
        private TudeyContext _context;

        /** The sprite configuration. */
        private StatusConditionSpriteConfig _spriteConfig;

        /** The model that we're controlling. */
        private com.garrotia.opengl.model.Model _model;

        /**
         * Creates a new status condition visual.
         */
        private StatusConditionVisual (TudeyContext context, Scope scope)
        {
            super(scope);
            _context = context;
        }
    }

    /**
     * Creates a new status condition sprite.
     */
    public ShieldSpriteUtil (TudeyContext context,
            com.garrotia.tudey.a.k view, StatusConditionConfig config,
            com.garrotia.tudey.a.b.a_2 scene)
    {
        super(context, view);

        _scene = scene;
        _config = config;
        // Registering here makes later config edits rebuild the condition through configUpdated.
        _config.addListener(this);
        // This must run before activate, because it creates _condition, which is null until then.
        updateFromConfig();
        _condition.activate();
    }

    /**
     * Returns a reference to the scene in which this sprite shows up.
     */
    public final com.garrotia.tudey.a.b.a_2 getScene ()
    {
        return _scene;
    }

    @Override // documentation inherited
    public final void dispose ()
    {
        // Deactivate while the sprite is still intact so the condition can still reach the scene;
        // the condition itself is disposed last.
        _condition.deactivate();
        _config.removeListener(this);
        super.dispose();
        _condition.dispose();
    }

    // documentation inherited
    public final void configUpdated (ConfigEvent<StatusConditionConfig> event)
    {
        updateFromConfig();
    }

    /**
     * Applies the changes in the config.
     */
    private void updateFromConfig ()
    {
        // prepareView may hand back the current instance. Only a different instance replaces it
        // and causes the old one to be disposed.
        StatusCondition condition = _config.prepareView(
            aqE, this, _condition);
        if (_condition != condition) {
            // Null on the first call from the constructor.
            if (_condition != null) {
                _condition.dispose();
            }
            _condition = condition;
        }
    }

    /** The scene to which we are attached. */
    private com.garrotia.tudey.a.b.a_2 _scene;

    /** The status condition config. */
    private StatusConditionConfig _config;

    /** The status condition implementation. */
    private StatusCondition _condition;
}
