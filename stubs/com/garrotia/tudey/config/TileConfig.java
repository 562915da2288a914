// Stand-in for the engine's TileConfig, written from this project's callers: a tile of the
// scene grid.
package com.garrotia.tudey.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.export.Exportable;

public class TileConfig extends ParameterizedConfig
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
        public ConfigReference<ModelConfig> model;
        public int width = 1, height = 1, collisionFlags;
        public TagConfig tags = new TagConfig();

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            return this;
        }
    }

    public static class Derived extends Implementation
    {
        public ConfigReference<TileConfig> tile;

        @Override
        public Original getOriginal (ConfigManager cfgmgr)
        {
            TileConfig config = cfgmgr.getConfig(TileConfig.class, tile);
            return (config == null) ? null : config.getOriginal(cfgmgr);
        }
    }

    public Implementation implementation = new Original();

    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation.getOriginal(cfgmgr);
    }
}
