// Stand-in for the engine's PreloadableSet (the set of resources that configs add their preloads
// to), written from this project's callers.
package com.garrotia.opengl.util;

import java.util.HashSet;

/**
 * A set of preloads; {@link #add} answers false for one already held, which the configs use to
 * stop recursing. A set made with a context loads each resource as it is added.
 */
public class PreloadableSet extends HashSet<Preloadable>
{
    public PreloadableSet ()
    {
        this(null);
    }

    public PreloadableSet (GlContext ctx)
    {
        _ctx = ctx;
    }

    @Override
    public boolean add (Preloadable preloadable)
    {
        if (!super.add(preloadable)) {
            return false;
        }
        if (_ctx != null) {
            preloadable.preload(_ctx);
        }
        return true;
    }

    /** Adds the preload of a config; false if it was already held. */
    public <T extends com.garrotia.config.ManagedConfig> boolean addConfig (
        Class<T> clazz, com.garrotia.config.ConfigReference<T> ref)
    {
        return add(new Preloadable.Config(clazz, ref));
    }

    protected transient GlContext _ctx;
}
