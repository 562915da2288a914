package com.garrotia.projectx.town.data;

import com.garrotia.projectx.data.ProjectXSceneObject;

/**
 * Holds shared town state.
 */
public class TownSceneObject extends ProjectXSceneObject
{
    /** The town scene's requests. */
    public TownSceneMarshaller townSceneService;
}
