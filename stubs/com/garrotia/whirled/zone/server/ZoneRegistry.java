// Stand-in for the server's registry of zone managers, written from this project's callers:
// it routes each zone id to the manager of its type and moves bodies between zones.
package com.garrotia.whirled.zone.server;

import java.util.HashMap;
import java.util.Map;

import com.google.inject.Inject;
import com.google.inject.Singleton;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.crowd.server.LocationManager;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.data.SceneUpdate;
import com.garrotia.whirled.server.SceneRegistry;
import com.garrotia.whirled.zone.client.ZoneService;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.garrotia.whirled.zone.data.ZonedBodyObject;
import com.garrotia.whirled.zone.util.ZoneUtil;

@Singleton
public class ZoneRegistry
{
    @Inject public ZoneRegistry (InvocationManager invmgr)
    {
        // This stub only keeps the invocation manager. Whirled's registry also registers the zone
        // service with it, so that clients can call moveTo on the server.
        _invmgr = invmgr;
    }

    public void registerZoneManager (byte zoneType, ZoneManager manager)
    {
        _managers.put(zoneType, manager);
    }

    /** The manager of the given qualified zone id's type, or null. */
    public ZoneManager getZoneManager (int qualifiedZoneId)
    {
        return _managers.get(ZoneUtil.zoneType(qualifiedZoneId));
    }

    /** Moves a body into a zone and scene from the server; returns null or an error. */
    public String moveBody (ZonedBodyObject source, int zoneId, int sceneId)
    {
        return moveBody(source, zoneId, sceneId, null);
    }

    public String moveBody (final ZonedBodyObject source, int zoneId, int sceneId,
        Object portalKey)
    {
        ZoneManager zmgr = getZoneManager(zoneId);
        if (zmgr == null) {
            return "m.no_such_zone";
        }
        if (source.getZoneId() != zoneId && source.getZoneId() != 0) {
            String msg = leaveOccupiedZone(source);
            if (msg != null) {
                return msg;
            }
        }
        BodyObject body = (BodyObject)source;
        createZoneMoveHandler(zmgr, body, sceneId, 0, portalKey, new ZoneService.ZoneMoveListener() {
            public void moveSucceeded (int placeId, PlaceConfig config, ZoneSummary summary) {
            }
            public void moveSucceededWithUpdates (int placeId, PlaceConfig config,
                ZoneSummary summary, SceneUpdate[] updates) {
            }
            public void moveSucceededWithScene (int placeId, PlaceConfig config,
                ZoneSummary summary, SceneModel model) {
            }
            public void moveRequiresServerSwitch (String hostname, int[] ports) {
            }
            public void requestFailed (String cause) {
                System.err.println("Server move failed [who=" + source + ", cause=" + cause +
                    "].");
            }
        }).start(zoneId);
        return null;
    }

    /** Takes a body out of its zone; returns null or the reason it may not leave. */
    public String leaveOccupiedZone (ZonedBodyObject source)
    {
        int zoneId = source.getZoneId();
        ZoneManager zmgr = (zoneId == 0) ? null : getZoneManager(zoneId);
        BodyObject body = (BodyObject)source;
        if (zmgr != null) {
            String msg = zmgr.ratifyBodyExit(body);
            if (msg != null) {
                return msg;
            }
        }
        _locman.leaveOccupiedPlace(body);
        source.setZoneId(0);
        return null;
    }

    protected ZoneMoveHandler createZoneMoveHandler (
        ZoneManager zmgr, BodyObject body, int sceneId, int sceneVer, Object portalKey,
        ZoneService.ZoneMoveListener listener)
    {
        return new ZoneMoveHandler(_locman, zmgr, _screg, body, sceneId, sceneVer, portalKey,
            listener);
    }

    protected InvocationManager _invmgr;
    protected Map<Byte, ZoneManager> _managers = new HashMap<Byte, ZoneManager>();

    @Inject protected LocationManager _locman;
    @Inject protected SceneRegistry _screg;
}
