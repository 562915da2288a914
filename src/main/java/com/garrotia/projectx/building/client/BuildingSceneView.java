/*
 * Scene view for building-owned scenes that adds nothing to ProjectXSceneView; guildhall views
 * extend it.
 */
package com.garrotia.projectx.building.client;

import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles scenes owned by a building.
 */
public class BuildingSceneView extends ProjectXSceneView
{
    public BuildingSceneView (ProjectXContext ctx, BuildingSceneController ctrl)
    {
        super(ctx, ctrl);
    }
}
