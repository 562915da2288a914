// Stand-in for the engine's RegionConfig, written from this project's callers: a region in
// which actions find their targets, resolved by the server's RegionLogic of the named class.
package com.garrotia.tudey.config;

import com.garrotia.export.Exportable;

public abstract class RegionConfig extends com.garrotia.util.DeepObject
    implements Exportable
{
    /** The default region: the shape of the action's source. */
    public static class Default extends RegionConfig
    {
        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.RegionLogic$Default"; }
    }

    public abstract String getLogicClassName ();

    public void invalidate ()
    {
    }
}
