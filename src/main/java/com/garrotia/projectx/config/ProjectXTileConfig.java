package com.garrotia.projectx.config;

import com.garrotia.editor.EditorTypes;
import com.garrotia.projectx.dungeon.config.DungeonTileConfig;
import com.garrotia.tudey.config.TileConfig;

/**
 * Extends the base {@link TileConfig} with Project X-specific types.
 */
@EditorTypes({
    // Adds the dungeon tile types to the types the editor offers.
    DungeonTileConfig.class
})
public abstract class ProjectXTileConfig extends TileConfig
{
}
