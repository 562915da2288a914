/*
 * Routes zone requests to instanced zone managers and lists the instances of the caller's zone
 * across this server and its peer nodes. It also moves a player between instances of the same
 * zone. Clients reach getInstanceSummaries and moveToInstance through the marshaller registered in
 * the constructor. moveBody and leaveOccupiedZone extend the base registry. A player who is
 * disconnected, or whose receivers set is empty, is not moved into another zone; instead their
 * reconnect zone and scene are recorded. Leaving a zone clears the reconnect zone, the zone
 * persistence data and the instance membership.
 */
package com.garrotia.projectx.server;

import com.google.common.base.Function;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.util.QuickSort;
import com.samskivert.util.Tuple;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.crowd.data.OccupantInfo;
import com.garrotia.crowd.server.PlaceManager;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.math.Transform2D;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.util.IgnoreConfirmAdapter;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.config.Persistence;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXZoneMarshaller;
import com.garrotia.projectx.data.ZoneInstanceSummary;
import com.garrotia.projectx.peer.data.ProjectXNodeObject;
import com.garrotia.projectx.peer.data.ZoneInstanceInfo;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.tudey.server.TudeyZoneRegistry;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.whirled.zone.client.ZoneService;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.garrotia.whirled.zone.data.ZonedBodyObject;
import com.garrotia.whirled.zone.server.ZoneManager;
import com.garrotia.whirled.zone.server.ZoneMoveHandler;

import java.util.Comparator;
import java.util.List;

@Singleton
public class ProjectXZoneRegistry extends TudeyZoneRegistry
    implements ProjectXZoneProvider, ProjectXCodes
{
    @Inject public ProjectXZoneRegistry (InvocationManager invmgr)
    {
        super(invmgr);

        // register our invocation services
        invmgr.registerProvider(this, ProjectXZoneMarshaller.class, "presents");
    }

    /**
     * Returns null when the zone's manager is not an InstancedZoneManager, including when
     * getZoneManager yields null, because instanceof is false for null.
     */
    public ProjectXSceneRegistry.Instance getInstance (int zoneId, int instanceId)
    {
        ZoneManager zonemgr = getZoneManager(zoneId);
        return zonemgr instanceof InstancedZoneManager ?
            ((InstancedZoneManager)zonemgr).getInstance(zoneId, instanceId) : null;
    }

    /**
     * Creation is delegated to the instanced manager, and the result is null for non-instanced or
     * unknown zones, as in getInstance.
     */
    public ProjectXSceneRegistry.Instance createInstance (int zoneId, int instanceId, String language)
    {
        ZoneManager zonemgr = getZoneManager(zoneId);
        return zonemgr instanceof InstancedZoneManager ?
            ((InstancedZoneManager)zonemgr).createInstance(zoneId, instanceId, language) : null;
    }

    /**
     * Returns a list of the zones matching the supplied partial name (lowercased before
     * matching).
     */
    public List<ZoneSummary> resolveZones (String partialName)
    {
        List<ZoneSummary> summaries = Lists.newArrayList();
        partialName = partialName.toLowerCase();
        // Every registered manager is cast to ProjectXZoneManager, and each one appends its
        // matches to the same list. A manager of any other type would raise ClassCastException
        // here.
        for (ZoneManager zmgr : _managers.values()) {
            ((ProjectXZoneManager)zmgr).resolveZones(partialName, summaries);
        }
        return summaries;
    }

    // from interface ProjectXZoneProvider
    public void getInstanceSummaries (ClientObject caller, final InvocationService.ResultListener listener)
        throws InvocationException
    {
        // The zone is taken from the caller's current zoneId rather than from a parameter, so the
        // caller must be a PlayerObject already in an instanced zone.
        final PlayerObject plobj = (PlayerObject)caller;
        ZoneManager zmgr = getZoneManager(plobj.zoneId);
        if (!(zmgr instanceof InstancedZoneManager)) {
            Log.log.warning("Got instance summary request for non-instanced zone.",
                "who", plobj.who(), "zoneId", plobj.zoneId);
            throw new InvocationException("m.internal_error");
        }
        InstancedZoneManager izmgr = (InstancedZoneManager)zmgr;
        final List<ZoneInstanceSummary> summaries = Lists.newArrayList();
        // Read once and attached to every summary, local and remote, so all entries report the
        // same capacity.
        int maxPop = _adminmgr.getServerConfigObject().maxPerZoneInstance;

        // add all the instances currently hosted on this server
        for (ProjectXSceneRegistry.Instance instance : izmgr.getInstances(plobj.zoneId, true).values()) {
            summaries.add(new ZoneInstanceSummary(
                instance.getInstanceId(), instance.getLanguage(), instance.getPopulation(), maxPop));
        }

        // add all the instances hosted on other servers
        _peermgr.invokeOnNodes(new Function<Tuple<Client, NodeObject>, Boolean>() {
            // Reads each peer's published zoneInstances and keeps only those in the caller's zone,
            // appending them to the list of local instances.
            public Boolean apply (Tuple<Client, NodeObject> node) {
                for (ZoneInstanceInfo info : ((ProjectXNodeObject)node.right).zoneInstances) {
                    if (info.getZoneId() == plobj.zoneId) {
                        summaries.add(new ZoneInstanceSummary(info.getInstanceId(), info.getLanguage(),
                            info.population, maxPop));
                    }
                }
                return true;
            }
        });

        // sort according to id
        QuickSort.sort(summaries, new Comparator<ZoneInstanceSummary>() {
            public int compare (ZoneInstanceSummary s1, ZoneInstanceSummary s2) {
                return s1.instanceId - s2.instanceId;
            }
        });
        listener.requestProcessed(summaries);
    }

    // from interface ProjectXZoneProvider
    public void moveToInstance (ClientObject caller, int instanceId, InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        final PlayerObject plobj = (PlayerObject)caller;
        final int zoneId = plobj.zoneId;
        ZoneManager zmgr = getZoneManager(zoneId);
        if (!(zmgr instanceof InstancedZoneManager)) {
            Log.log.warning("Got instance move request for non-instanced zone.",
                "who", plobj.who(), "zoneId", zoneId, "instanceId", instanceId);
            throw new InvocationException("m.internal_error");
        }
        // If the player is already in the requested instance, success is reported at once and
        // nothing moves.
        if (plobj.instanceId == instanceId) {
            listener.requestProcessed();
            return;
        }
        // The player must be in a ProjectXSceneManager place, because the scene id and pawn
        // transform are carried over into the target instance.
        PlaceManager plmgr = _plreg.getPlaceManager(plobj.getPlaceOid());
        if (!(plmgr instanceof ProjectXSceneManager)) {
            Log.log.warning("Got instance move request for player not in scene.", "who", plobj.who());
            throw new InvocationException("m.internal_error");
        }
        ProjectXSceneManager scenemgr = (ProjectXSceneManager)plmgr;
        final int sceneId = scenemgr.getScene().getId();
        ActorLogic pawn = scenemgr.getActorLogic(plobj.pawnId);
        // With no pawn in the scene, a null transform is passed along.
        final Transform2D transform = (pawn == null) ? null : pawn.getTransform();
        // On a true outcome, the player is moved into the same zone and scene with the captured
        // transform, and then success is forwarded. On false, the listener is marked as having no
        // response, so the client is sent nothing.
        IgnoreConfirmAdapter<Boolean> rl = new IgnoreConfirmAdapter<Boolean>(listener) {
            public void requestCompleted (Boolean result) {
                if (result) {
                    moveBody(plobj, zoneId, sceneId, transform);
                    super.requestCompleted(result);
                } else {
                    InvocationMarshaller.setNoResponse(_listener);
                }
            }
        };
        // A false return means the instance could not be joined and becomes "m.no_such_zone".
        // Otherwise the outcome arrives later through rl.
        boolean result = ((InstancedZoneManager)zmgr).addToInstance(plobj, zoneId, instanceId, sceneId, transform, true, rl);
        if (!result) {
            throw new InvocationException("m.no_such_zone");
        }
    }

    // from ZoneRegistry
    public String moveBody (ZonedBodyObject source, int zoneId, int sceneId)
    {
        PlayerObject player = (PlayerObject)source;
        // This applies only when the target zone differs from the current one. For example, a
        // disconnected player in zone 5 who is sent to zone 7 leaves zone 5, gets reconnect zone 7
        // and the given scene, and null is returned without the base move. A move within the same
        // zone always falls through to the base.
        if ((player.status == OccupantInfo.DISCONNECTED || player.receivers.isEmpty()) && player.zoneId != zoneId) {
            String reason = leaveOccupiedZone(player);
            if (reason != null) {
                return reason;
            }
            // The two reconnect fields are committed in one transaction, and finally ensures the
            // commit runs even if a setter throws.
            player.startTransaction();
            try {
                player.setReconnectZoneId(zoneId);
                player.setReconnectSceneId(sceneId);
            } finally {
                player.commitTransaction();
            }
            return null;
        }
        return super.moveBody(source, zoneId, sceneId);
    }

    // from ZoneRegistry
    public String leaveOccupiedZone (ZonedBodyObject source)
    {
        // The zone id and its manager are read before the base call, so the instance removal below
        // uses the values as they were on entry.
        int zoneId = source.getZoneId();
        ZoneManager zmgr = getZoneManager(zoneId);
        String msg = super.leaveOccupiedZone(source);
        // A non-null message is a failure reason. It is returned with reconnect, persistence and
        // instance state left untouched.
        if (msg != null) {
            return msg;
        }
        PlayerObject player = (PlayerObject)source;
        player.setReconnectZoneId(0);
        player.clear(Persistence.ZONE);
        if (zmgr instanceof InstancedZoneManager) {
            ((InstancedZoneManager)zmgr).removeFromInstance((PlayerObject)source, zoneId);
        }
        return null;
    }

    // from ZoneRegistry
    protected ZoneMoveHandler createZoneMoveHandler (
        ZoneManager zmgr, BodyObject body, int sceneId, int sceneVer, Object portalKey,
        ZoneService.ZoneMoveListener listener)
    {
        // Zone moves use the project handler, built with the location manager and scene registry
        // inherited from the base registry.
        return new ProjectXZoneMoveHandler(_locman, zmgr, _screg, body, sceneId, sceneVer, portalKey, listener);
    }

    // our dependencies
    @Inject protected PlaceRegistry _plreg;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected ProjectXAdminManager _adminmgr;
}
