// Stand-in for the server's store of scenes, written from this project's callers.
package com.garrotia.whirled.server.persist;

import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.util.UpdateList;

public interface SceneRepository
{
    SceneModel loadSceneModel (int sceneId)
        throws Exception;

    UpdateList loadUpdates (int sceneId)
        throws Exception;

    Object loadExtras (int sceneId, SceneModel model)
        throws Exception;
}
