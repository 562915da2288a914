// Stand-in for the engine's EntryLogic, written from this project's callers: the server side
// of an entry of the scene model (a placeable, area and so on).
package com.garrotia.tudey.server.logic;

import com.garrotia.math.Vector2f;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.server.TudeySceneManager;

public class EntryLogic extends Logic
{
    public void init (TudeySceneManager scenemgr, TudeySceneModel.Entry entry)
    {
        super.init(scenemgr);
        _entry = entry;
        didInit();
    }

    public TudeySceneModel.Entry getEntry () { return _entry; }

    @Override
    public Vector2f getTranslation () { return _entry.getTranslation(); }

    @Override
    public float getRotation () { return _entry.getRotation(); }

    /** Called when the entry leaves the scene. */
    public void removed ()
    {
        wasRemoved();
    }

    protected void wasRemoved ()
    {
    }

    protected TudeySceneModel.Entry _entry;
}
