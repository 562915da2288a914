// Stand-in for a change to a scene model, written from this project's callers.
package com.garrotia.whirled.data;

import com.garrotia.io.SimpleStreamableObject;

public class SceneUpdate extends SimpleStreamableObject
{
    /** The scene the update applies to. */
    public int sceneId;

    /** The version of the scene the update applies to. */
    public int sceneVersion;

    /** Applies the update to the model, raising its version. */
    public void apply (SceneModel model)
    {
        model.version = sceneVersion + 1;
    }
}
