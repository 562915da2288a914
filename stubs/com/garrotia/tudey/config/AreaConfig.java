// Stand-in for the engine's AreaConfig, written from this project's callers.
package com.garrotia.tudey.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.export.Exportable;

public class AreaConfig extends ParameterizedConfig
{
    public static abstract class Implementation extends com.garrotia.util.DeepObject
    implements Exportable
    {
        public abstract Original getOriginal (ConfigManager cfgmgr);

        public void invalidate ()
        {
        }
    }

    public static class Original extends Implementation
    {
        public TagConfig tags = new TagConfig();

        public TagConfig getTags () { return AV(); }
        public TagConfig AV () { return tags; }

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }

        /** Returns the name of the server logic class for the entry, or null for none. */
        public String getLogicClassName ()
        {
            return null;
        }
    }

    public Implementation implementation = new Original();

    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }
}
