// Stand-in for the client's store of scene models, written from this project's callers.
package com.garrotia.whirled.client.persist;

import java.io.IOException;

import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.util.NoSuchSceneException;

public interface SceneRepository
{
    SceneModel loadSceneModel (int sceneId)
        throws IOException, NoSuchSceneException;

    void storeSceneModel (SceneModel model)
        throws IOException;

    void deleteSceneModel (int sceneId)
        throws IOException;
}
