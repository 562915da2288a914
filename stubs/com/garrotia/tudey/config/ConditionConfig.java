// Stand-in for the engine's ConditionConfig, written from this project's callers: a condition
// that the server's ConditionLogic of the named class checks.
package com.garrotia.tudey.config;

import com.garrotia.export.Exportable;

public abstract class ConditionConfig extends com.garrotia.util.DeepObject
    implements Exportable
{
    /** Always satisfied. */
    public static class Always extends ConditionConfig
    {
        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ConditionLogic$Always"; }
    }

    /** Satisfied if the target has all the tags. */
    public static class Tagged extends ConditionConfig
    {
        public String tag = "";
        public TargetConfig target = new TargetConfig.Source();

        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ConditionLogic$Tagged"; }
    }

    /** Satisfied if any of the conditions is. */
    public static class Any extends ConditionConfig
    {
        public ConditionConfig[] conditions = new ConditionConfig[0];

        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ConditionLogic$Any"; }
    }

    /** Satisfied a limited number of times. */
    public static class Limit extends ConditionConfig
    {
        public int limit = 1;

        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ConditionLogic$Limit"; }
    }

    /** Satisfied once the action has run. */
    public static class Action extends ConditionConfig
    {
        public ActionConfig action = new ActionConfig.None();

        @Override
        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.ConditionLogic$Action"; }
    }

    public abstract String getLogicClassName ();

    public void invalidate ()
    {
    }
}
