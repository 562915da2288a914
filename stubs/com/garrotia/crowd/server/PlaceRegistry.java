// Stand-in for the server's registry of places, written from this project's callers: it makes
// the manager named by a place's config, registers the place object and starts the manager.
package com.garrotia.crowd.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;

import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;

@Singleton
public class PlaceRegistry
{
    /** Runs on a new manager after its object is made and before it starts. */
    public interface PreStartupHook
    {
        void invoke (PlaceManager pmgr);
    }

    public PlaceManager createPlace (PlaceConfig config)
        throws InstantiationException
    {
        return createPlace(config, null);
    }

    public PlaceManager createPlace (PlaceConfig config, PreStartupHook hook)
        throws InstantiationException
    {
        PlaceManager pmgr;
        try {
            pmgr = (PlaceManager)_injector.getInstance(Class.forName(config.getManagerClassName()));
        } catch (ClassNotFoundException cnfe) {
            throw new InstantiationException("No manager class for " + config);
        }
        pmgr.init(this, _invmgr, _omgr, config);
        PlaceObject plobj = _omgr.registerObject(pmgr.createPlaceObject());
        synchronized (_pmgrs) {
            _pmgrs.put(plobj.getOid(), pmgr);
        }
        if (hook != null) {
            hook.invoke(pmgr);
        }
        pmgr.startup(plobj);
        return pmgr;
    }

    public PlaceManager getPlaceManager (int placeOid)
    {
        synchronized (_pmgrs) {
            return _pmgrs.get(placeOid);
        }
    }

    public Iterator<PlaceManager> enumeratePlaceManagers ()
    {
        synchronized (_pmgrs) {
            return new ArrayList<PlaceManager>(_pmgrs.values()).iterator();
        }
    }

    /** Forgets a manager that shut down. */
    public void unmapPlaceManager (PlaceManager pmgr)
    {
        synchronized (_pmgrs) {
            _pmgrs.values().remove(pmgr);
        }
    }

    protected final Map<Integer, PlaceManager> _pmgrs = new HashMap<Integer, PlaceManager>();

    @Inject protected Injector _injector;
    @Inject protected InvocationManager _invmgr;
    @Inject protected PresentsDObjectMgr _omgr;
}
