// Stand-in for the client's director of the scene the user occupies, written from this
// project's callers.
package com.garrotia.whirled.client;

import com.garrotia.crowd.client.LocationDirector;
import com.garrotia.presents.client.BasicDirector;
import com.garrotia.whirled.client.persist.SceneRepository;
import com.garrotia.whirled.data.Scene;
import com.garrotia.whirled.data.SceneObject;
import com.garrotia.whirled.util.SceneFactory;
import com.garrotia.whirled.util.WhirledContext;

public class SceneDirector extends BasicDirector
{
    public SceneDirector (WhirledContext ctx, LocationDirector locdir, SceneRepository screp,
        SceneFactory fact)
    {
        super(ctx);
        _locdir = locdir;
        _screp = screp;
        _fact = fact;
    }

    /** The scene the user occupies, or null. */
    public Scene getScene ()
    {
        return _scene;
    }

    /** The object of the scene the user occupies, or null. */
    public SceneObject getSceneObject ()
    {
        return (SceneObject)_locdir.getPlaceObject();
    }

    /** Asks to move to the given scene; with no server the move is not made. */
    public boolean moveTo (int sceneId)
    {
        return false;
    }

    /** Forgets the scene the user left. */
    public void didLeaveScene ()
    {
        _scene = null;
    }

    /** The short name callers use for {@link #getScene}. */
    public Scene QY ()
    {
        return getScene();
    }

    protected LocationDirector _locdir;
    protected SceneRepository _screp;
    protected SceneFactory _fact;
    protected Scene _scene;
}
