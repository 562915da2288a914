/*
 * Lets a model config stand in for an item. The wrapper looks up the referenced ItemConfig,
 * resolves it to its original form, and builds a model from the actor wrapper file, passing the
 * item's drop actor as the Actor argument.
 */
package com.garrotia.projectx.item.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.k;
import com.garrotia.projectx.config.ProjectXModelConfig;

@e(ItemModelConfig.ItemWrapper.class)
public abstract class ItemModelConfig extends ProjectXModelConfig
{
    /**
     * A model wrapper for an item.
     */
    public static class ItemWrapper extends ModelConfig.BaseWrapper
    {
        /** A reference to the item. */
        @c_2(jh=true)
        public ConfigReference<ItemConfig> item;

        public void preload$704da09d (com.garrotia.openal.a.a_2 penv)
        {
            // Preloading is delegated to a k.b_2 built from the item reference.
            new k.b_2(ItemConfig.class, item).preload$704da09d(penv);
        }

        @Override // from BaseWrapper
        protected ModelConfig getModelConfig (ConfigManager cfgmgr)
        {
            ItemConfig config = cfgmgr.a(ItemConfig.class, item);
            // A missing item config leaves the wrapper with no model.
            if (config == null) {
                return null;
            }
            ItemConfig.Original oconfig = config.resolveOriginal(cfgmgr);
            // The drop actor, created with false as its last argument, becomes the Actor argument
            // of the wrapper model, which is then looked up as a ModelConfig.
            ConfigReference<ModelConfig> cref = new ConfigReference<>("model/wrapper/actorwrapper.dat",
                "Actor", oconfig.createDropActor(cfgmgr, item, false).e("Variant", "item"));
            return cfgmgr.a(ModelConfig.class, cref);
        }
    }
}
