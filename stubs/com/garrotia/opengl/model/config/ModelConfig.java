// Stand-in for the engine's ModelConfig (a managed model config and its implementations), written
// from this project's callers.
package com.garrotia.opengl.model.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReferenceSet;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.expr.Scope;
import com.garrotia.opengl.model.Model;
import com.garrotia.opengl.util.GlContext;

public class ModelConfig extends ParameterizedConfig
{
    /** What kind of model the config makes. */
    public static abstract class Implementation implements com.garrotia.export.Exportable
    {
        /** Adds the configs whose change should update this one. */
        public void getUpdateReferences (ConfigReferenceSet refs)
        {
        }

        /** Drops what was worked out from the referenced configs. */
        public void invalidate ()
        {
        }

        /** Returns the implementation of a model showing this config (reusing the old if able). */
        public abstract Model.Implementation getModelImplementation (
            GlContext ctx, Scope parentScope, Model.Implementation impl);
    }

    /** A model that shows another model config, chosen by the subclass. */
    public static abstract class BaseWrapper extends Implementation
    {
        @Override
        public Model.Implementation getModelImplementation (
            GlContext ctx, Scope parentScope, Model.Implementation impl)
        {
            ModelConfig config = getModelConfig(ctx.getConfigManager());
            return (config == null) ? null : config.getModelImplementation(ctx, parentScope, impl);
        }

        /** Returns the config wrapped, or null. */
        protected abstract ModelConfig getModelConfig (ConfigManager cfgmgr);
    }

    /** The model kind. */
    public Implementation implementation;

    public Model.Implementation getModelImplementation (
        GlContext ctx, Scope parentScope, Model.Implementation impl)
    {
        return (implementation == null) ? null :
            implementation.getModelImplementation(ctx, parentScope, impl);
    }
}
