package com.garrotia.projectx.config;

import com.garrotia.editor.EditorTypes;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.projectx.dungeon.config.DungeonModelConfig;

/**
 * Extends the base {@link ModelConfig} with Project X-specific types.
 */
@EditorTypes({
    // Adds the dungeon model types to the model types the editor offers.
    DungeonModelConfig.class
})
public abstract class ProjectXModelConfig extends ModelConfig
{
}
