/*
 * Lets the editor preview a spawn table as a model. The wrapper resolves the table and takes the
 * sprite model of the first actor in it that loads. It caches that model config until it is
 * invalidated. The implementation it returns is wrapped so that it only advances on zero-length
 * ticks, which keeps the preview still.
 */
package com.garrotia.projectx.dungeon.config;

import com.google.common.collect.Lists;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ConfigReferenceSet;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.model.Wrapper;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.GlContext;
import com.garrotia.projectx.config.ProjectXModelConfig;
import com.garrotia.tudey.config.ActorConfig;

import java.util.List;

/**
 * Provides additional functionality for dungeon models.
 */
@EditorTypes({
    DungeonModelConfig.SpawnTable.class })
public abstract class DungeonModelConfig extends ProjectXModelConfig
{
    /**
     * Displays the contents of a spawn table in the preview window.
     */
    public static class SpawnTable extends ModelConfig.BaseWrapper
    {
        /** The spawn table from which to take the model. */
        @Editable(nullable=true)
        public ConfigReference<SpawnTableConfig> spawnTable;

        @Override // documentation inherited
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
            // Registering the table reference means edits to that table are reported as updates to
            // this wrapper.
            refs.add(SpawnTableConfig.class, spawnTable);
        }

        @Override // documentation inherited
        public void invalidate ()
        {
            super.invalidate();
            // Clearing the cache after the parent invalidates makes the next getModelConfig call
            // re-read the spawn table instead of returning a stale model.
            _modelConfig = null;
        }

        @Override // documentation inherited
        public Model.Implementation getModelImplementation (
            GlContext ctx, Scope parentScope,
            Model.Implementation oimpl)
        {
            Model.Implementation impl = super.getModelImplementation(
                ctx, parentScope, oimpl);
            if (impl != null) {
                // A tick with elapsed 0 is passed on, while any positive elapsed such as 0.016 is
                // dropped, so the previewed model never animates.
                return new Wrapper(parentScope, impl) {
                    @Override
                    public void tick (float elapsed) {
                        if (elapsed == 0) {
                            _impl.tick(0);
                        }
                    }
                };
            } else {
                // There is nothing to wrap, so null is passed straight back.
                return impl;
            }
        }

        @Override // documentation inherited
        protected ModelConfig getModelConfig (ConfigManager cfgmgr)
        {
            // load the model from the first actor in the table
            if (_modelConfig != null) {
                // Once resolved, the model config is reused until invalidate clears it.
                return _modelConfig;
            }

            SpawnTableConfig config = cfgmgr.getConfig(SpawnTableConfig.class,
                spawnTable);
            if (config == null) {
                return null;
            }

            List<ConfigReference<ActorConfig>> actors = Lists.newArrayList();
            config.getActors(cfgmgr, -1f, actors);
            for (int ii = 0, ll = actors.size(); ii < ll; ii++) {
                ActorConfig actor = cfgmgr.getConfig(ActorConfig.class,
                    actors.get(ii));
                // Actor references that don't resolve are skipped, so with entries [missing, A, B]
                // the model comes from A.
                if (actor == null) {
                    continue;
                }

                ActorConfig.Original original = actor.getOriginal(cfgmgr);
                // Only the first resolved actor is used, and its sprite model is cached; later
                // actors are never examined.
                _modelConfig = cfgmgr.getConfig(ModelConfig.class,
                    original.sprite.model);
                return _modelConfig;
            }

            // Reached when the table yields no actors or none resolve; nothing is cached, so the
            // next call tries again.
            return null;
        }

        /** Internal; cached model config resolved from the spawn table. */
        protected ModelConfig _modelConfig;
    }
}
