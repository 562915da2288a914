// Stand-in for the engine's TudeyZoneMoveHandler, written from this project's callers: the
// zone move handler of a Tudey server.
package com.garrotia.tudey.server;

import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.server.LocationManager;
import com.garrotia.whirled.server.SceneRegistry;
import com.garrotia.whirled.zone.client.ZoneService;
import com.garrotia.whirled.zone.server.ZoneManager;
import com.garrotia.whirled.zone.server.ZoneMoveHandler;

public class TudeyZoneMoveHandler extends ZoneMoveHandler
{
    public TudeyZoneMoveHandler (LocationManager locmgr, ZoneManager zmgr, SceneRegistry screg,
        BodyObject body, int sceneId, int sceneVer, Object portalKey,
        ZoneService.ZoneMoveListener listener)
    {
        super(locmgr, zmgr, screg, body, sceneId, sceneVer, portalKey, listener);
    }
}
