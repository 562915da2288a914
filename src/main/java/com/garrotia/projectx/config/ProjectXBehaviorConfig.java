package com.garrotia.projectx.config;

import com.garrotia.editor.EditorTypes;
import com.garrotia.projectx.dungeon.config.DungeonBehaviorConfig;
import com.garrotia.tudey.config.BehaviorConfig;

/**
 * Base class for all ProjectX behavior configurations.
 */
@EditorTypes({
    // Only the dungeon behaviors are selectable for this base type.
    DungeonBehaviorConfig.class })
public class ProjectXBehaviorConfig extends BehaviorConfig
{
}
