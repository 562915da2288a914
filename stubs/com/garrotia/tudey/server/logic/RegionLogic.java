// Stand-in for the engine's RegionLogic, written from this project's callers: resolves a
// RegionConfig to the shapes in which an action finds its targets.
package com.garrotia.tudey.server.logic;

import com.garrotia.tudey.config.RegionConfig;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.shape.Shape;

import java.util.Collection;

public abstract class RegionLogic extends Logic
{
    /** The shape of the source. */
    public static class Default extends RegionLogic
    {
        @Override
        public void resolve (Logic activator, Collection<Shape> results)
        {
            Shape shape = (_source == null) ? null : _source.getShape();
            if (shape != null) {
                results.add(shape);
            }
        }
    }

    public void init (TudeySceneManager scenemgr, RegionConfig config, Logic source)
    {
        super.init(scenemgr);
        _config = config;
        _source = source;
        didInit();
    }

    /** Adds the shapes of the region for the activator to results. */
    public abstract void resolve (Logic activator, Collection<Shape> results);

    protected RegionConfig _config;
    protected Logic _source;
}
