// Stand-in for the handler of one body's move into a zone, written from this project's
// callers: it resolves the zone, has its manager ratify the entry, resolves the scene and then
// moves the body into the scene's place.
package com.garrotia.whirled.zone.server;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.server.LocationManager;
import com.garrotia.whirled.data.ScenePlace;
import com.garrotia.whirled.server.SceneManager;
import com.garrotia.whirled.server.SceneRegistry;
import com.garrotia.whirled.zone.client.ZoneService;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.garrotia.whirled.zone.data.ZonedBodyObject;

public class ZoneMoveHandler
    implements ZoneManager.ResolutionListener, SceneRegistry.ResolutionListener
{
    public ZoneMoveHandler (LocationManager locmgr, ZoneManager zmgr, SceneRegistry screg,
        BodyObject body, int sceneId, int sceneVer, Object portalKey,
        ZoneService.ZoneMoveListener listener)
    {
        _locmgr = locmgr;
        _zmgr = zmgr;
        _screg = screg;
        _body = body;
        _sceneId = sceneId;
        _sceneVer = sceneVer;
        _portalKey = portalKey;
        _listener = listener;
    }

    /** Starts the move into the given zone. */
    public void start (int zoneId)
    {
        _zmgr.resolveZone(zoneId, this);
    }

    public void zoneWasResolved (ZoneSummary summary)
    {
        _summary = summary;
        String msg = _zmgr.ratifyBodyEntry(_body, summary.zoneId);
        if (msg != null) {
            _listener.requestFailed(msg);
            return;
        }
        resolveScene();
    }

    public void zoneFailedToResolve (int zoneId, Exception reason)
    {
        System.err.println("Failed to resolve zone [zoneId=" + zoneId + ", reason=" + reason +
            "].");
        _listener.requestFailed("m.no_such_zone");
    }

    public void sceneWasResolved (SceneManager scmgr)
    {
        if (!_body.isActive()) {
            return;
        }
        if (_portalKey != null) {
            _screg.addPortalMapping(_body, _sceneId, _portalKey);
        }
        _body.startTransaction();
        try {
            if (_body instanceof ZonedBodyObject) {
                ((ZonedBodyObject)_body).setZoneId(_summary.zoneId);
            }
            _locmgr.moveTo(_body, new ScenePlace(scmgr.getPlaceObject().getOid(), _sceneId));
        } finally {
            _body.commitTransaction();
        }
        _zmgr.bodyDidEnterZone(_body, _summary.zoneId);
        // Whatever scene version the client sent in _sceneVer, this stub always reports a plain
        // moveSucceeded. Whirled's handler instead compares that version with the scene's own and
        // sends scene updates or the whole scene model when the client's copy is out of date.
        _listener.moveSucceeded(scmgr.getPlaceObject().getOid(), scmgr.getConfig(), _summary);
    }

    public void sceneFailedToResolve (int sceneId, Exception reason)
    {
        System.err.println("Failed to resolve scene [sceneId=" + sceneId + ", reason=" +
            reason + "].");
        _listener.requestFailed("m.no_such_place");
    }

    /** Resolves the scene once the zone is known. */
    protected void resolveScene ()
    {
        _screg.resolveScene(_sceneId, this);
    }

    protected LocationManager _locmgr;
    protected ZoneManager _zmgr;
    protected SceneRegistry _screg;
    protected BodyObject _body;
    protected int _sceneId, _sceneVer;
    protected Object _portalKey;
    protected ZoneService.ZoneMoveListener _listener;
    protected ZoneSummary _summary;
}
