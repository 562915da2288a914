// Stand-in for the engine's PaintableConfig, written from this project's callers: the base of
// configs painted onto the tile grid (grounds and walls).
package com.garrotia.tudey.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.config.ParameterizedConfig;
import com.garrotia.export.Exportable;

public abstract class PaintableConfig extends ParameterizedConfig
{
    /** A tile of a case, with its weight of random choice. */
    public static class Tile extends com.garrotia.util.DeepObject
    implements Exportable
    {
        public ConfigReference<TileConfig> tile;
        public float weight = 1f;
    }

    /** The tiles to use for one arrangement of neighbours. */
    public static class Case extends com.garrotia.util.DeepObject
    implements Exportable
    {
        public Tile[] tiles = new Tile[0];
    }
}
