// Stand-in for the error of a scene that doesn't exist, written from this project's callers.
package com.garrotia.whirled.util;

public class NoSuchSceneException extends Exception
{
    public NoSuchSceneException (int sceneId)
    {
        super("m.no_such_scene");
        _sceneId = sceneId;
    }

    public int getSceneId ()
    {
        return _sceneId;
    }

    protected int _sceneId;
}
