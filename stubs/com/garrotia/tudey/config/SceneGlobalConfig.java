// Stand-in for the engine's SceneGlobalConfig, written from this project's callers.
package com.garrotia.tudey.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.export.Exportable;

public class SceneGlobalConfig extends ParameterizedConfig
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

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }

        /** Creates or reconfigures the client's sprite implementation (kept here). */
        public com.garrotia.tudey.client.sprite.GlobalSprite.Implementation
            getSpriteImplementation (com.garrotia.tudey.util.TudeyContext ctx,
                com.garrotia.expr.Scope parentScope,
                com.garrotia.tudey.client.sprite.GlobalSprite.Implementation impl)
        {
            return impl;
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
