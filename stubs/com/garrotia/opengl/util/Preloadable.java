// Stand-in for the engine's Preloadable (a resource that a config asks to have loaded ahead of
// use), written from this project's callers.
package com.garrotia.opengl.util;

import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;

import java.util.Objects;

/**
 * Equal when of the same kind for the same config, so that a {@link PreloadableSet} holds each
 * once. Preloading loads the config through the context's config manager.
 */
public abstract class Preloadable
{
    /** A config of some class. */
    public static class Config extends Preloadable
    {
        public <T extends ManagedConfig> Config (Class<T> clazz, ConfigReference<T> ref)
        {
            super(clazz, ref);
        }
    }

    /** A model config. */
    public static class Model extends Preloadable
    {
        public Model (ConfigReference<ModelConfig> ref)
        {
            super(ModelConfig.class, ref);
        }
    }

    /** An animation config. */
    public static class Animation extends Preloadable
    {
        public Animation (ConfigReference<AnimationConfig> ref)
        {
            super(AnimationConfig.class, ref);
        }
    }

    protected Preloadable (Class<? extends ManagedConfig> clazz, ConfigReference<?> ref)
    {
        _clazz = clazz;
        _ref = ref;
    }

    /** Loads the resource; answers the config loaded, or null. */
    @SuppressWarnings({ "unchecked", "rawtypes" })
    public ManagedConfig preload (GlContext ctx)
    {
        return (_ref == null) ? null :
            ctx.getConfigManager().getConfig((Class)_clazz, (ConfigReference)_ref);
    }

    @Override
    public boolean equals (Object other)
    {
        if (other == null || other.getClass() != getClass()) {
            return false;
        }
        Preloadable o = (Preloadable)other;
        return _clazz == o._clazz && Objects.equals(_ref, o._ref);
    }

    @Override
    public int hashCode ()
    {
        return Objects.hash(_clazz, _ref);
    }

    protected Class<? extends ManagedConfig> _clazz;
    protected ConfigReference<?> _ref;
}
