// Stand-in for the server-side manager of a place, written from this project's callers: it
// owns the place object, registers its speak service, keeps the occupants' info and runs the
// start, entry, exit and shutdown hooks that its subclasses override.
package com.garrotia.crowd.server;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import com.google.inject.Inject;

import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.crowd.chat.server.SpeakHandler;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.InvocationProvider;
import com.garrotia.presents.server.PresentsDObjectMgr;

public class PlaceManager
    implements SpeakHandler.SpeakerValidator
{
    /** Sets up the manager; called by the place registry before the object is made. */
    public void init (PlaceRegistry registry, InvocationManager invmgr, PresentsDObjectMgr omgr,
        PlaceConfig config)
    {
        _registry = registry;
        _invmgr = invmgr;
        _omgr = omgr;
        _config = config;
        didInit();
    }

    /** Starts the manager with its registered place object. */
    public void startup (PlaceObject plobj)
    {
        _plobj = plobj;
        SpeakHandler handler = createSpeakHandler(plobj);
        if (handler != null) {
            plobj.setSpeakService(_invmgr.registerProvider(handler, SpeakMarshaller.class));
        }
        didStartup();
    }

    /** Shuts the place down and destroys its object. */
    public void shutdown ()
    {
        if (_shutdown) {
            return;
        }
        _shutdown = true;
        if (_plobj != null) {
            _invmgr.clearDispatcher(_plobj.speakService);
        }
        for (InvocationMarshaller<?> marsh : _marshallers) {
            _invmgr.clearDispatcher(marsh);
        }
        didShutdown();
        _registry.unmapPlaceManager(this);
        if (_plobj != null) {
            _plobj.destroy();
        }
    }

    public PlaceObject getPlaceObject ()
    {
        return _plobj;
    }

    public PlaceConfig getConfig ()
    {
        return _config;
    }

    /** A description of the place for logs. */
    public String where ()
    {
        return (_plobj == null) ? getClass().getSimpleName() : _plobj.which();
    }

    /** Adds a body to the place; called by the location manager. */
    public void bodyWillEnter (BodyObject body)
    {
        OccupantInfo info = buildOccupantInfo(body);
        _occInfo.put(body.getOid(), info);
        _plobj.startTransaction();
        try {
            _plobj.addToOccupantInfo(info);
            _plobj.addToOccupants(body.getOid());
        } finally {
            _plobj.commitTransaction();
        }
        bodyEntered(body.getOid());
    }

    /** Removes a body from the place; called by the location manager. */
    public void bodyWillLeave (BodyObject body)
    {
        bodyLeft(body.getOid());
    }

    /** Registers a provider of a service of the place; it is cleared when the place shuts down. */
    public <T extends InvocationMarshaller<?>> T addProvider (InvocationProvider provider,
        Class<T> mclass)
    {
        T marsh = _invmgr.registerProvider(provider, mclass);
        _marshallers.add(marsh);
        return marsh;
    }

    /** The info of the occupant with the given body oid, or null. */
    public OccupantInfo getOccupantInfo (int bodyOid)
    {
        return _occInfo.get(bodyOid);
    }

    /** Makes the info the other occupants see of a body. */
    public OccupantInfo buildOccupantInfo (BodyObject body)
    {
        return body.createOccupantInfo(_plobj);
    }

    /** Replaces an occupant's info. */
    public void updateOccupantInfo (OccupantInfo info)
    {
        if (_plobj != null && _occInfo.containsKey(info.getBodyOid())) {
            _occInfo.put(info.getBodyOid(), info);
            _plobj.updateOccupantInfo(info);
        }
    }

    protected PlaceObject createPlaceObject ()
    {
        return new PlaceObject();
    }

    protected SpeakHandler createSpeakHandler (PlaceObject plobj)
    {
        return new SpeakHandler(plobj, this);
    }

    /** Only the place's occupants may speak in it. */
    public boolean isValidSpeaker (DObject speakobj, ClientObject speaker, byte mode)
    {
        return _plobj.occupants.contains(speaker.getOid());
    }

    protected void didInit ()
    {
    }

    protected void didStartup ()
    {
    }

    protected void didShutdown ()
    {
    }

    protected void bodyEntered (int bodyOid)
    {
    }

    /** Takes the body's info out of the place. */
    protected void bodyLeft (int bodyOid)
    {
        _occInfo.remove(bodyOid);
        _plobj.removeFromOccupants(bodyOid);
        _plobj.removeFromOccupantInfo(bodyOid);
    }

    protected PlaceRegistry _registry;
    protected InvocationManager _invmgr;
    protected PresentsDObjectMgr _omgr;
    protected PlaceConfig _config;
    protected PlaceObject _plobj;
    protected boolean _shutdown;
    protected Map<Integer, OccupantInfo> _occInfo = new HashMap<Integer, OccupantInfo>();
    protected List<InvocationMarshaller<?>> _marshallers = new ArrayList<InvocationMarshaller<?>>();

    @Inject protected com.google.inject.Injector _injector;
}
