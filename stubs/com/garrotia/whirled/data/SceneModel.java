// Stand-in for the data of a scene, written from this project's callers.
package com.garrotia.whirled.data;

import com.garrotia.io.SimpleStreamableObject;

public class SceneModel extends SimpleStreamableObject
    implements Cloneable
{
    /** The scene's unique id. */
    public int sceneId;

    /** The scene's name. */
    public String name;

    /** The scene's version, raised by each update. */
    public int version;

    @Override
    public SceneModel clone ()
        throws CloneNotSupportedException
    {
        return (SceneModel)super.clone();
    }
}
