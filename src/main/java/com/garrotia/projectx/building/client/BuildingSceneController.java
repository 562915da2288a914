/*
 * Builds the view for building-owned scenes and records it in the inherited _tsview field as it is
 * returned.
 */
package com.garrotia.projectx.building.client;

import com.garrotia.crowd.client.PlaceView;
import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.projectx.client.ProjectXSceneController;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles scenes owned by a building.
 */
public class BuildingSceneController extends ProjectXSceneController
{
    @Override // documentation inherited
    protected PlaceView createPlaceView (CrowdContext ctx)
    {
        // The cast assumes the crowd context is a ProjectXContext and throws ClassCastException
        // otherwise.
        return _tsview = new BuildingSceneView((ProjectXContext)ctx, this);
    }
}
