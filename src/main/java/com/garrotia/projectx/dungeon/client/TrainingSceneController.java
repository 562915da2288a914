package com.garrotia.projectx.dungeon.client;

/**
 * Controls a training scene: a dungeon level played alone, controlled as any level.
 */
public class TrainingSceneController extends LevelSceneController
{
}
