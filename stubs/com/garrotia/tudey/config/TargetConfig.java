// Stand-in for the engine's TargetConfig, written from this project's callers: which logics
// an action or condition acts on, resolved by the server's TargetLogic of the named class.
package com.garrotia.tudey.config;

import com.garrotia.export.Exportable;

public abstract class TargetConfig extends com.garrotia.util.DeepObject
    implements Exportable
{
    /** The logic that owns the action. */
    public static class Source extends TargetConfig
    {
        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.TargetLogic$Source"; }
    }

    /** The logic that set off the action. */
    public static class Activator extends TargetConfig
    {
        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.TargetLogic$Activator"; }
    }

    /** The logics intersecting a shape. */
    public static class Intersecting extends TargetConfig
    {
        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.TargetLogic$None"; }
    }

    /** The target of the source's behavior. */
    public static class Behavior extends TargetConfig
    {
        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.TargetLogic$None"; }
    }

    public abstract String getLogicClassName ();

    public void invalidate ()
    {
    }
}
