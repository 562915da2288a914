package com.garrotia.projectx.config;

import com.garrotia.editor.EditorTypes;
import com.garrotia.projectx.dungeon.config.DungeonTargetConfig;
import com.garrotia.tudey.config.TargetConfig;

/**
 * Extends the base {@link TargetConfig} with Project X-specific types.
 */
@EditorTypes({
    // Adds the dungeon target types to the types the editor offers.
    DungeonTargetConfig.class
})
public abstract class ProjectXTargetConfig extends TargetConfig
{
}
