package com.garrotia.projectx.dungeon.config;

import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.projectx.config.ProjectXTileConfig;
import com.garrotia.tudey.config.TagConfig;
import com.garrotia.tudey.config.TileConfig;

/**
 * Dungeon extensions to #TileConfig.
 */
@EditorTypes({ DungeonTileConfig.TrapMeta.class })
public abstract class DungeonTileConfig extends ProjectXTileConfig
{
    /**
     * Trap meta-properties that can be applied to trap tiles.
     */
    public static class TrapMeta extends TileConfig.Derived
    {
        /** Any tags that should be applied. */
        @Editable
        public TagConfig tags = new TagConfig();

        /** Which cycle the trap belongs to. */
        @Editable
        public DungeonActorConfig.Trap.Cycle cycle = DungeonActorConfig.Trap.Cycle.A;
    }
}
