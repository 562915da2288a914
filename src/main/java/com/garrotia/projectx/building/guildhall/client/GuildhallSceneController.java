/*
 * Builds the guildhall scene view in place of the building view and stores it in the inherited
 * _tsview field; the context must be a ProjectXContext or the cast throws.
 */
package com.garrotia.projectx.building.guildhall.client;

import com.garrotia.crowd.client.PlaceView;
import com.garrotia.crowd.util.CrowdContext;
import com.garrotia.projectx.building.client.BuildingSceneController;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles guildhall scenes.
 */
public class GuildhallSceneController extends BuildingSceneController
{
    @Override // documentation inherited
    protected PlaceView createPlaceView (CrowdContext ctx)
    {
        return _tsview = new GuildhallSceneView((ProjectXContext)ctx, this);
    }
}
