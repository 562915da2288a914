// Stand-in for the location of a body in a scene, written from this project's callers.
package com.garrotia.whirled.data;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.Place;

public class ScenePlace extends Place
{
    /** The scene's id. */
    public int sceneId;

    public ScenePlace (int placeOid, int sceneId)
    {
        super(placeOid);
        this.sceneId = sceneId;
    }

    /** The id of the scene the body occupies, or -1. */
    public static int getSceneId (BodyObject body)
    {
        return (body.location instanceof ScenePlace) ? ((ScenePlace)body.location).sceneId : -1;
    }
}
