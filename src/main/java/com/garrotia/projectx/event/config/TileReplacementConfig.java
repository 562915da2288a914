package com.garrotia.projectx.event.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.config.ManagedConfig;
import com.garrotia.editor.c_2;
import com.garrotia.editor.e;
import com.garrotia.editor.u;
import com.garrotia.export.Exportable;
import com.garrotia.tudey.config.TileConfig;
import com.garrotia.util.DeepObject;

/**
 * Contains replacement rules for tiles.
 */
@e(TileReplacementConfig.class)
@u
public class TileReplacementConfig extends ManagedConfig
{
    /**
     * (Top level) A single tile to be replaced and its replacement options.
     */
    public static class TileReplacement extends DeepObject
        implements Exportable
    {
        /**
         * (Sub level) A replacement tile.
         */
        public static class Replacement extends DeepObject
            implements Exportable
        {
            /** The replacement tile. */
            @c_2
            public ConfigReference<TileConfig> tile;

            /** Relative probability of using this tile. */
            @c_2(ja = 0.0)
            public float weight = 1f;
        }

        /** The tile in the scene to be replaced. */
        @c_2
        public ConfigReference<TileConfig> tile;

        /** The weighted replacements for this tile. */
        @c_2
        public Replacement[] replacements = new Replacement[0];
    }

    /**
     * One rule per scene tile to replace. It starts empty, so an unedited config applies nothing.
     * Replacement weights are relative: weights 1 and 3 give the second tile three quarters of
     * picks.
     */
    @c_2
    public TileReplacement[] replacements = new TileReplacement[0];
}
