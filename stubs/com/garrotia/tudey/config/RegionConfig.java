// Stand-in for the engine's RegionConfig, written from this project's callers: a region in
// which actions find their targets.
package com.garrotia.tudey.config;

import com.garrotia.export.Exportable;

public abstract class RegionConfig extends com.garrotia.util.DeepObject
    implements Exportable
{
    /** The default region: the whole scene. */
    public static class Default extends RegionConfig
    {
    }

    public void invalidate ()
    {
    }
}
