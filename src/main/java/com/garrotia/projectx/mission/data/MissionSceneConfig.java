/*
 * Configures a building scene for missions: it reports the scene type "comlink" and creates a new
 * MissionSceneController on each call.
 */
package com.garrotia.projectx.mission.data;

import com.garrotia.crowd.client.PlaceController;
import com.garrotia.projectx.building.data.BuildingSceneConfig;
import com.garrotia.projectx.mission.client.MissionSceneController;

public class MissionSceneConfig extends BuildingSceneConfig
{
    @Override // documentation inherited
    public final String getType () {
        return "comlink";
    }

    @Override // documentation inherited
    public final PlaceController createController () {
        return new MissionSceneController();
    }
}
