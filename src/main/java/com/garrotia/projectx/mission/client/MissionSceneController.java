package com.garrotia.projectx.mission.client;

import com.garrotia.projectx.building.client.BuildingSceneController;

/**
 * Controls a mission (comlink) scene: a scene owned by a building, controlled as any building
 * scene.
 */
public class MissionSceneController extends BuildingSceneController
{
}
