// Stand-in for the engine's short name of Preloadable, with its config kind, written from this
// project's callers.
package com.garrotia.opengl.util;

import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;

public abstract class k extends Preloadable
{
    /** Short name of {@link Preloadable.Config}. */
    public static class b_2 extends Preloadable.Config
    {
        public <T extends ManagedConfig> b_2 (Class<T> clazz, ConfigReference<T> ref)
        {
            super(clazz, ref);
        }

        /** Short name of {@link #preload}. */
        public void preload$704da09d (GlContext ctx)
        {
            preload(ctx);
        }
    }

    protected k (Class<? extends ManagedConfig> clazz, ConfigReference<?> ref)
    {
        super(clazz, ref);
    }
}
