/*
 * Marks a level scene as a training scene by reporting the type string "training" and building a
 * training-scene controller on request.
 */
package com.garrotia.projectx.dungeon.data;

import com.garrotia.crowd.client.PlaceController;
import com.garrotia.projectx.dungeon.client.TrainingSceneController;

/**
 * Contains information about a training scene.
 */
public class TrainingSceneConfig extends LevelSceneConfig
{
	@Override
	public final String getType ()
	{
		return "training";
	}
	
	@Override
	public final PlaceController createController ()
	{
		// Each call builds a fresh controller; none is cached or shared.
		return new TrainingSceneController();
	}
}
