package com.garrotia.projectx.data;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.model.config.AnimationConfig;
import com.garrotia.opengl.model.config.ModelConfig;

/**
 * The information needed to show a dialog with a 3D portrait.
 */
public abstract class PortraitDialogInfo extends DialogInfo
{
    /** The portrait's model. */
    public ConfigReference<ModelConfig> model;

    /** The portrait's animation. */
    public ConfigReference<AnimationConfig> animation;

    /**
     * Name of the portrait.
     */
    public String name;

    /**
     * Subtitle of the portrait.
     */
    public String title;
}
