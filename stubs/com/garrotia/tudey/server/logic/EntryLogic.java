// Stand-in for the engine's EntryLogic, written from this project's callers: the server side
// of an entry of the scene model (a placeable, area and so on): carries its config's tags and
// runs its config's handlers.
package com.garrotia.tudey.server.logic;

import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.HandlerConfig;
import com.garrotia.tudey.config.PlaceableConfig;
import com.garrotia.tudey.data.EntityKey;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.shape.Shape;

import java.util.ArrayList;
import java.util.List;

public class EntryLogic extends Logic
{
    public void init (TudeySceneManager scenemgr, TudeySceneModel.Entry entry)
    {
        super.init(scenemgr);
        _entry = entry;
        if (entry instanceof TudeySceneModel.PlaceableEntry) {
            _config = ((TudeySceneModel.PlaceableEntry)entry).getConfig(
                scenemgr.getConfigManager());
            for (HandlerConfig hconfig : _config.handlers) {
                HandlerLogic handler = createHandler(hconfig, this);
                if (handler != null) {
                    _handlers.add(handler);
                }
            }
        }
        _shape = entry.createShape(scenemgr.getConfigManager());
        didInit();
        for (HandlerLogic handler : _handlers) {
            handler.startup(scenemgr.getTimestamp());
        }
    }

    public TudeySceneModel.Entry getEntry () { return _entry; }

    @Override
    public EntityKey getEntityKey () { return new EntityKey.Entry(_entry.getKey()); }

    @Override
    public String[] getTags () { return (_config == null) ? NO_TAGS : _config.tags.getTags(); }

    @Override
    public Vector2f getTranslation () { return _entry.getTranslation(); }

    @Override
    public float getRotation () { return _entry.getRotation(); }

    @Override
    public Shape getShape () { return _shape; }

    @Override
    public void signal (int timestamp, Logic source, String name)
    {
        for (HandlerLogic handler : _handlers) {
            handler.signal(timestamp, source, name);
        }
    }

    /** Called when the entry leaves the scene. */
    public void removed ()
    {
        for (HandlerLogic handler : _handlers) {
            handler.shutdown(_scenemgr.getTimestamp(), this);
        }
        wasRemoved();
    }

    protected void wasRemoved ()
    {
    }

    protected TudeySceneModel.Entry _entry;
    protected PlaceableConfig.Original _config;
    protected Shape _shape;
    protected List<HandlerLogic> _handlers = new ArrayList<HandlerLogic>();
}
