// Stand-in for the engine's BehaviorConfig, written from this project's callers: the
// behavior of an agent, run by the server's BehaviorLogic of the named class.
package com.garrotia.tudey.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.export.Exportable;

public class BehaviorConfig extends ParameterizedConfig
{
    public static abstract class Implementation extends com.garrotia.util.DeepObject
    implements Exportable
    {
        public abstract Original getOriginal (ConfigManager cfgmgr);

        public void invalidate ()
        {
        }
    }

    /** A behavior given in full. */
    public static class Original extends Implementation
    {
        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }

        public String getLogicClassName () { return "com.garrotia.tudey.server.logic.BehaviorLogic$Idle"; }
    }

    /** A behavior that evaluates its situation at intervals. */
    public static class Evaluating extends Original
    {
        public float evaluationInterval = 1f;
    }

    public static class Derived extends Implementation
    {
        public ConfigReference<BehaviorConfig> behavior;

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            BehaviorConfig config = cfgmgr.getConfig(BehaviorConfig.class, behavior);
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    public Implementation implementation = new Original();

    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }
}
