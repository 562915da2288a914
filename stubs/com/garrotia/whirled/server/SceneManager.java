// Stand-in for the manager of a scene, written from this project's callers: a place manager
// that holds its scene and tells the scene registry when it starts and shuts down.
package com.garrotia.whirled.server;

import com.garrotia.whirled.data.Scene;
import com.garrotia.whirled.util.UpdateList;

public class SceneManager extends com.garrotia.crowd.server.PlaceManager
{
    public Scene getScene ()
    {
        return _scene;
    }

    public UpdateList getUpdates ()
    {
        return _updates;
    }

    /** Gives the manager its scene; called before it starts. */
    protected void setSceneData (Scene scene, UpdateList updates, Object extras,
        SceneRegistry screg)
    {
        _scene = scene;
        _updates = updates;
        _extras = extras;
        _screg = screg;
        gotSceneData(extras);
    }

    /** Called once the scene data is known. */
    protected void gotSceneData (Object extras)
    {
    }

    @Override
    protected void didStartup ()
    {
        super.didStartup();
        _screg.sceneManagerDidStart(this);
    }

    @Override
    protected void didShutdown ()
    {
        super.didShutdown();
        _screg.unmapSceneManager(this);
    }

    @Override
    public String where ()
    {
        return (_scene == null) ? super.where() : (_scene.getName() + " (" + _scene.getId() + ")");
    }

    protected Scene _scene;
    protected UpdateList _updates;
    protected Object _extras;
    protected SceneRegistry _screg;
}
