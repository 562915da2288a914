package com.garrotia.projectx.design.data;

import com.garrotia.projectx.data.ProjectXSceneObject;

/**
 * Contains the state of a design scene.
 */
public class DesignSceneObject extends ProjectXSceneObject
{
    /** The design service. */
    public DesignMarshaller designService;

    /** The regeneration time, or null. */
    public Long regenerationTime;
}
