/*
 * A town scene view that only passes its context and controller to ProjectXSceneView.
 */
package com.garrotia.projectx.town.client;

import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A specialized view for this scene.
 */
public class TownSceneView extends ProjectXSceneView
{
    public TownSceneView (ProjectXContext ctx, TownSceneController ctrl)
    {
        super(ctx, ctrl);
    }
}
