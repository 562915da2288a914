package com.garrotia.projectx.design.data;

import com.garrotia.crowd.client.PlaceController;
import com.garrotia.projectx.data.ProjectXSceneConfig;
import com.garrotia.projectx.design.editor.DesignController;
import com.garrotia.tudey.data.TudeySceneConfig;

/**
 * A scene configuration for designing something.
 */
public class DesignSceneConfig extends ProjectXSceneConfig
{
    /** The type of the scene. */
    public static final String TYPE = "design";

    /** The configuration of the scene on which the design is based (we default to its
     * background). */
    public TudeySceneConfig originalConfig;

    /** The scene id of the original scene. */
    public int originalSceneId;

    @Override // documentation inherited
    public final String getType ()
    {
        return TYPE;
    }

    /**
     * Falls back to the original scene's background only when this config sets none of its own.
     */
    @Override // documentation inherited
    public final String getBackground ()
    {
        String bg = super.getBackground();
        // A non-null background on this config always wins; if the original config is null or not
        // a ProjectXSceneConfig, the result stays null.
        return (bg == null && originalConfig instanceof ProjectXSceneConfig) ?
            ((ProjectXSceneConfig)originalConfig).getBackground() : bg;
    }

    @Override // documentation inherited
    public final PlaceController createController ()
    {
        // Design scenes are always driven by a DesignController, never by the base scene
        // controller.
        return new DesignController();
    }
}
