// Stand-in for the engine's TargetLogic, written from this project's callers: resolves a
// TargetConfig to logics on the server.
package com.garrotia.tudey.server.logic;

import com.garrotia.tudey.config.TargetConfig;
import com.garrotia.tudey.server.TudeySceneManager;

import java.util.Collection;

public abstract class TargetLogic extends Logic
{
    /** The source of the owner. */
    public static class Source extends TargetLogic
    {
        @Override
        public void resolve (Logic activator, Collection<Logic> results)
        {
            if (_source != null) {
                results.add(_source.resolveTarget());
            }
        }
    }

    /** The activator. */
    public static class Activator extends TargetLogic
    {
        @Override
        public void resolve (Logic activator, Collection<Logic> results)
        {
            if (activator != null) {
                results.add(activator.resolveTarget());
            }
        }
    }

    /** Resolves to nothing. */
    public static class None extends TargetLogic
    {
        @Override
        public void resolve (Logic activator, Collection<Logic> results)
        {
        }
    }

    public void init (TudeySceneManager scenemgr, TargetConfig config, Logic source)
    {
        super.init(scenemgr);
        _config = config;
        _source = source;
        didInit();
    }

    /** Adds the targets for the activator to results. */
    public abstract void resolve (Logic activator, Collection<Logic> results);

    protected TargetConfig _config;
    protected Logic _source;
}
