// Stand-in for the engine's GroundConfig, written from this project's callers: a ground brush
// of floor tiles and edge tiles.
package com.garrotia.tudey.config;

import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.export.Exportable;
import com.garrotia.util.DeepObject;

public class GroundConfig extends PaintableConfig
{
    public static class Original extends DeepObject
        implements Exportable
    {
        public ConfigReference<GroundConfig> base;
        public Tile[] floor = new Tile[0];
        public EdgeCase[] edgeCases = new EdgeCase[0];
    }

    /** The tiles for an edge arrangement. */
    public static class EdgeCase extends Case
    {
    }

    public Original implementation = new Original();

    public Original getOriginal (ConfigManager cfgmgr)
    {
        return implementation;
    }
}
