/*
 * Moves a body into a zone's scene. When the zone manager is an InstancedZoneManager and the
 * player has no instance, or has one for another zone, the player is first placed in an instance
 * of the target zone. Scene resolution then continues through the inherited path only after
 * addToInstance reports success through a result listener; otherwise the move listener gets no
 * response or an error.
 */
package com.garrotia.projectx.server;

import com.samskivert.util.ResultListener;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.server.LocationManager;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.tudey.server.TudeyZoneMoveHandler;
import com.garrotia.whirled.server.SceneRegistry;
import com.garrotia.whirled.zone.client.ZoneService;
import com.garrotia.whirled.zone.server.ZoneManager;

/**
 * Project X-specific zone move handler: adds the player to the zone's instance before
 * resolving the scene.
 */
public class ProjectXZoneMoveHandler extends TudeyZoneMoveHandler
    implements ProjectXCodes
{
    public ProjectXZoneMoveHandler (LocationManager locmgr, ZoneManager zmgr, SceneRegistry screg,
            BodyObject body, int sceneId, int sceneVer, Object portalKey,
            ZoneService.ZoneMoveListener listener)
    {
        super(locmgr, zmgr, screg, body, sceneId, sceneVer, portalKey, listener);
    }
    
    @Override
    protected void resolveScene ()
    {
        PlayerObject player = (PlayerObject)_body;
        // This may be null; a null instance, like one for a different zone id, sends the move
        // through addToInstance.
        ProjectXSceneRegistry.Instance instance = ProjectXSceneRegistry.getInstance(player);
        
        // if the player is not yet in an instance of the target zone, add them to one first
        // and resolve the scene once that has completed
        if (_zmgr instanceof InstancedZoneManager &&
            (instance == null || instance.getZoneId() != _summary.zoneId)) {
            
            ResultListener<Boolean> rl = new ResultListener<Boolean>()
            {
                public void requestCompleted (Boolean result)
                {
                    if (result) {
                        // The qualified super call reaches TudeyZoneMoveHandler's resolveScene
                        // instead of this override, which would repeat the instance check.
                        ProjectXZoneMoveHandler.super.resolveScene();
                    } else {
                        // A false result resolves no scene and marks the move listener so that no
                        // response is sent.
                        InvocationMarshaller.setNoResponse(_listener);
                    }
                }
                
                public void requestFailed (Exception cause) {
                    Log.log.warning("Failed to add player to instance.",
                        "zoneId", _summary.zoneId, cause);
                    // Failures are logged with the zone id, but the client is sent only the
                    // generic internal error key.
                    _listener.requestFailed("m.internal_error");
                }
            };
            ((InstancedZoneManager)_zmgr).addToInstance(player, _summary.zoneId, _sceneId, _portalKey, rl);
            
        } else {
            // The player is already in an instance of the target zone, or the manager is not
            // instanced, so the scene resolves directly.
            super.resolveScene();
        }
    }
}
