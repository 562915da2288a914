package com.garrotia.projectx.town.data;

import com.garrotia.projectx.data.ProjectXSceneObject;

/**
 * Holds shared town state.
 */
public class TownSceneObject extends ProjectXSceneObject
{
    /** The field name of the <code>townSceneService</code> field. */
    public static final String TOWN_SCENE_SERVICE = "townSceneService";

    /** The town scene's requests. */
    public TownSceneMarshaller townSceneService;

    /**
     * Requests that the <code>townSceneService</code> field be set to the specified value.
     */
    public void setTownSceneService (TownSceneMarshaller value)
    {
        TownSceneMarshaller ovalue = this.townSceneService;
        requestAttributeChange(
            TOWN_SCENE_SERVICE, value, ovalue);
        this.townSceneService = value;
    }
}
