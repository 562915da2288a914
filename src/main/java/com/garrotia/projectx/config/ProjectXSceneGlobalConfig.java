package com.garrotia.projectx.config;

import com.garrotia.editor.EditorTypes;
import com.garrotia.projectx.dungeon.config.DungeonSceneGlobalConfig;
import com.garrotia.tudey.config.SceneGlobalConfig;

/**
 * Extends the base {@link SceneGlobalConfig} with Project X-specific types.
 */
@EditorTypes({
    // Adds the dungeon scene-global types to the types the editor offers.
    DungeonSceneGlobalConfig.class
})
public class ProjectXSceneGlobalConfig extends SceneGlobalConfig
{
}
