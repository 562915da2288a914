/*
 * Describes building-owned scenes with the type key "building", a BuildingSceneController on the
 * client, and a server manager named by a class-name string.
 */
package com.garrotia.projectx.building.data;

import com.garrotia.crowd.client.PlaceController;
import com.garrotia.projectx.building.client.BuildingSceneController;
import com.garrotia.projectx.data.ProjectXSceneConfig;

/**
 * Configures a scene owned by a building.
 */
public class BuildingSceneConfig extends ProjectXSceneConfig
{
    @Override // documentation inherited
    public String getType ()
    {
        return "building";
    }

    @Override // documentation inherited
    public PlaceController createController ()
    {
        return new BuildingSceneController();
    }

    @Override // documentation inherited
    public String getManagerClassName ()
    {
        // A plain string, so a wrong name fails only when something loads the class, not at
        // compile time.
        return "com.garrotia.projectx.building.server.BuildingSceneManager";
    }
}
