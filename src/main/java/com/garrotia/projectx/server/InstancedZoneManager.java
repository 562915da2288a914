package com.garrotia.projectx.server;

import com.google.common.base.Function;
import com.google.common.collect.ComparisonChain;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.samskivert.util.IntIntMap;
import com.samskivert.util.IntMap;
import com.samskivert.util.IntMaps;
import com.samskivert.util.ListUtil;
import com.samskivert.util.QuickSort;
import com.samskivert.util.ResultListener;
import com.samskivert.util.Tuple;
import com.garrotia.crowd.chat.server.SpeakUtil;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.guild.data.GuildMemberEntry;
import com.garrotia.projectx.guild.server.GuildManager;
import com.garrotia.projectx.peer.data.ProjectXNodeObject;
import com.garrotia.projectx.peer.data.ZoneInstanceInfo;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.peer.server.util.NodePlayerTransfer;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.garrotia.whirled.zone.server.ZoneManager;

import java.util.Comparator;
import java.util.List;

/**
 * A zone manager that supports multiple instances.
 */
public abstract class InstancedZoneManager extends ProjectXZoneManager
    implements ProjectXSceneRegistry.InstanceObserver, ProjectXCodes
{
    /**
     * Returns the total number of players in all instances.
     */
    public int getPopulationTotal ()
    {
        int n = 0;
        for (IntMap<ProjectXSceneRegistry.Instance> instances : _instances.values()) {
            for (ProjectXSceneRegistry.Instance instance : instances.values()) {
                n += instance.getPopulation();
            }
        }
        return n;
    }

    /**
     * Returns a reference to the specified instance, or <code>null</code> if it does not exist on
     * this server.
     */
    public ProjectXSceneRegistry.Instance getInstance (int zoneId, int instanceId)
    {
        // Uses the non-creating lookup, so asking for an unknown zone does not leave an empty map
        // behind.
        IntMap<ProjectXSceneRegistry.Instance> instances = getInstances(zoneId);
        return (instances == null) ? null : instances.get(instanceId);
    }

    /**
     * Creates a new instance of the specified zone.
     */
    public ProjectXSceneRegistry.Instance createInstance (int zoneId, int instanceId, String language)
    {
        IntMap<ProjectXSceneRegistry.Instance> instances = getInstances(zoneId, true);
        // This server observes the instance so it hears instanceBecameEmpty and can shut the
        // instance down.
        ProjectXSceneRegistry.Instance instance = _scenereg.createInstance(zoneId, instanceId, language);
        instance.addObserver(this);
        instances.put(instanceId, instance);
        return instance;
    }

    /**
     * Picks an instance for the player. Instances holding more friends and guildmates come first,
     * then any instance that is known here or on a peer, and a new instance is created when none
     * will take the player.
     */
    public void addToInstance (
            final PlayerObject player, final int zoneId, final int sceneId, Object portalKey, final ResultListener<Boolean> rl)
    {
        final IntMap<ProjectXSceneRegistry.Instance> instances = getInstances(zoneId, true);

        // increment the weights of instances with their friends
        final IntIntMap fcounts = new IntIntMap();
        for (FriendEntry friend : player.friends) {
            // A friend weighs 10 and a guildmate 1, so one friend outranks up to nine guildmates.
            // For example, 1 friend and 3 guildmates in the same instance gives 13.
            maybeIncrement(zoneId, fcounts, friend.whereabouts, 10);
        }

        // then their guildmates
        if (player.guildId > 0) {
            try {
                for (GuildMemberEntry entry :
                        _guildmgr.requireGuild(player.guildId).getGuildObject().members) {
                    // The player's own entry in the member list is skipped, so they add no weight.
                    if (!entry.name.equals(player.knight)) {
                        maybeIncrement(zoneId, fcounts, entry.whereabouts, 1);
                    }
                }

            } catch (InvocationException e) {
                // can be ignored
            }
        }

        // add the instances hosted here with a zero weight
        for (ProjectXSceneRegistry.Instance instance : instances.values()) {
            // Adding 0 only makes sure the id is present as a key; weights already collected are
            // unchanged.
            fcounts.increment(instance.getInstanceId(), 0);
        }

        // likewise add the instances hosted on other nodes
        _peermgr.invokeOnNodes(new Function<Tuple<Client, NodeObject>, Boolean>() {
            public Boolean apply (Tuple<Client, NodeObject> info) {
                ProjectXNodeObject pnodeobj = (ProjectXNodeObject)info.right;
                for (ZoneInstanceInfo linfo : pnodeobj.zoneInstances) {
                    if (linfo.getZoneId() == zoneId) {
                        fcounts.increment(linfo.getInstanceId(), 0);
                    }
                }
                // Returning false for every node means every node is visited.
                return false;
            }
        });

        // sort the counts in reverse order and try to add the player to an instance in order
        IntIntMap.IntIntEntry[] entries = fcounts.entrySet().toArray(
                new IntIntMap.IntIntEntry[fcounts.size()]);
        QuickSort.sort(entries, new Comparator<IntIntMap.IntIntEntry>() {
            public int compare (IntIntMap.IntIntEntry e1, IntIntMap.IntIntEntry e2) {
                // Sorted by weight from highest to lowest; equal weights go to the lower instance
                // id, so the choice is deterministic.
                return ComparisonChain.start()
                        .compare(e2.getIntValue(), e1.getIntValue())
                        .compare(e1.getIntKey(), e2.getIntKey()) // secondary is instance ID
                        .result();
            }
        });
        for (final IntIntMap.IntIntEntry entry : entries) {
            // force is false here, so full instances, instances in another language and servers
            // that are shutting down are skipped.
            if (addToInstance(player, zoneId, entry.getKey(), sceneId, portalKey, false, rl)) {
                return;
            }
        }

        // create a new instance, starting from the range of ids reserved for the player's language
        String language = getZoneLanguage(player);
        int lidx = ListUtil.indexOf(DeploymentConfig.getSupportedLocales(), language);
        // Each language starts at lidx * 25; for example, locale index 2 starts at 50. Index 0,
        // and -1 for an unsupported language, are clamped to 1 so instance id 0 is never used.
        int instanceId = Math.max(lidx * RESERVED_INSTANCES_PER_LANGUAGE, 1);
        // Skips ids that are already in use here or on any peer. Ids can run past the language's
        // 25-id block into the next one.
        while (fcounts.containsKey(instanceId)) {
            instanceId++;
        }
        try {
            _peermgr.createInstance(null, zoneId, instanceId, language, new InvocationService.ConfirmListener() {
                public void requestProcessed () {
                    if (player.isActive()) {
                        // After the instance is created, placement runs again from the start so
                        // the player joins through the normal path; a player who logged off
                        // meanwhile is dropped silently.
                        addToInstance(player, zoneId, sceneId, portalKey, rl);
                    }
                }
                public void requestFailed (String cause) {
                    rl.requestFailed(new InvocationException(cause));
                }
            });
        } catch (InvocationException e) {
            rl.requestFailed(e);
        }
    }

    /**
     * Returns true when the player was placed locally or a transfer to a peer was started; rl is
     * only called in those cases. force overrides capacity, language and shutdown checks, but a
     * local instance that is inactive is never used.
     */
    public boolean addToInstance (
            final PlayerObject player, final int zoneId, final int instanceId, final int sceneId,
            Object portalKey, final boolean force, final ResultListener<Boolean> rl)
    {
        // the instance must match the player's language
        final String language = getZoneLanguage(player);
        final int maxPerZoneInstance = _adminmgr.getServerConfigObject().maxPerZoneInstance;

        // first check: do we already have the instance?
        ProjectXSceneRegistry.Instance instance = getInstances(zoneId, true).get(instanceId);
        // An inactive instance is one being shut down, so it falls through to the remote check
        // instead.
        if (instance != null && instance.isActive()) {
            // unless forced, only add if this server isn't shutting down and the instance has room
            if ((!_adminmgr.willShutdown() && instance.getPopulation() < maxPerZoneInstance &&
                    instance.getLanguage().equals(language)) || force) {
                instance.addPlayer(player);
                rl.requestCompleted(true);
                return true;
            }
            return false;
        }

        // next check: is a remote node hosting this zone instance?
        final Long zoneInstanceId = ZoneInstanceInfo.createZoneInstanceId(zoneId, instanceId);
        return new NodePlayerTransfer(player, rl) {
            @Override protected boolean shouldTransfer (ProjectXNodeObject nodeobj) {
                // willShutdown is checked for each node, so a transfer never targets a node that
                // is about to shut down unless forced.
                if (nodeobj.info.willShutdown() && !force) {
                    return false; // skip nodes that are shutting down unless forced
                }
                ZoneInstanceInfo info = nodeobj.zoneInstances.get(zoneInstanceId);
                return info != null &&
                        (info.population < maxPerZoneInstance &&
                                info.getLanguage().equals(language) || force);
            }
            @Override protected void requestTransfer (
                    Client client, ProjectXNodeObject nodeobj, PlayerObject player, Object[] locals) {
                nodeobj.projectXPeerService.addToInstance(
                        player, locals, zoneId, instanceId, sceneId, portalKey, this);
            }
        }.invoke(_peermgr);
    }

    /**
     * Precondition: the zone and instance are already mapped here; otherwise this throws a
     * NullPointerException.
     */
    public void addToInstance (PlayerObject player, int zoneId, int instanceId)
    {
        // we assume that we already know about the instance in question and add them to it forthwith
        IntMap<ProjectXSceneRegistry.Instance> instances = getInstances(zoneId);
        ProjectXSceneRegistry.Instance instance = instances.get(instanceId);
        instance.addPlayer(player);
    }

    public void removeFromInstance (PlayerObject player, int zoneId)
    {
        // make sure we're hosting the player's instance of this zone
        IntMap<ProjectXSceneRegistry.Instance> instances = getInstances(zoneId);
        ProjectXSceneRegistry.Instance instance = ProjectXSceneRegistry.getInstance(player);
        // The player is only removed when this server maps an instance with the same id for the
        // zone.
        if (instances != null && instances.containsKey(instance.getInstanceId())) {
            instance.removePlayer(player);
        }
    }

    public void shutdownRedundantInstance (final ProjectXSceneRegistry.Instance instance)
    {
        // let the occupants know that the instance is shutting down
        Log.log.info("Shutting down redundant instance.", "instance", instance);
        // Occupants are warned before being moved so the relocation does not come without notice.
        SpeakUtil.sendAttention(instance.getZoneGeneralObject(), "projectx", "m.instance_shutdown");

        // we need to know the identity of the starting scene
        resolveZone(instance.getZoneId(), new ZoneManager.ResolutionListener() {
            public void zoneWasResolved (ZoneSummary summary) {
                finishShutdownRedundantInstance(instance, summary);
            }
            public void zoneFailedToResolve (int zoneId, Exception reason) {
                Log.log.warning("Failed to resolve zone for redundant instance.",
                        "zoneId", zoneId, "instance", instance, reason);
                // Even if the zone cannot be resolved, the instance is still shut down; its
                // players are not moved in that case.
                ensureShutdown(instance);
            }
        });
    }

    // from InstanceObserver
    public void playerAdded (ProjectXSceneRegistry.Instance instance, PlayerObject player) {
        // do nothing
    }

    // from InstanceObserver
    public void playerRemoved (
            ProjectXSceneRegistry.Instance instance, PlayerObject player, int seconds) {
        // do nothing
    }

    // from InstanceObserver
    public void instanceBecameEmpty (ProjectXSceneRegistry.Instance instance) {
        // shut down empty instances
        ensureShutdown(instance);
    }

    /**
     * Get <b>a</b> language for the zone.
     */
    protected String getZoneLanguage (PlayerObject player)
    {
        // The player's credentials language is used, so instances are grouped by client language.
        return player.getLocal(PlayerLocal.class).credentials.language;
    }

    /**
     * Safely makes sure the specified instance is shut down and any references to it cleared.
     */
    protected void ensureShutdown (ProjectXSceneRegistry.Instance instance)
    {
        // make sure we're still hosting this instance
        int zoneId = instance.getZoneId();
        IntMap<ProjectXSceneRegistry.Instance> instances = getInstances(zoneId);
        if (instances == null) {
            return; // nope, we've already cleared things out
        }

        // but make sure the instance we're hosting is the one we were given
        int instanceId = instance.getInstanceId();
        // Removing and then checking for identity makes sure a stale Instance can never unmap the
        // live instance that replaced it under the same id.
        ProjectXSceneRegistry.Instance removed = instances.remove(instanceId);
        if (removed != instance) {
            Log.log.warning("Attempted to unmap duplicate instance.",
                    "instance", instance, "removed", removed);
            // A mismatched entry is put back so the live instance stays mapped.
            if (removed != null) {
                instances.put(instanceId, removed);
            }
            return;
        }

        // if there are no more instances left, clear things out a bit
        if (instances.isEmpty()) {
            // Dropping the empty per-zone map lets getInstances(zoneId) return null, which the
            // callers rely on.
            _instances.remove(zoneId);
        }

        // shut the instance down
        instance.shutdown();
    }

    /**
     * Returns the instance mapping for the specified zone.
     */
    protected IntMap<ProjectXSceneRegistry.Instance> getInstances (int zoneId)
    {
        return getInstances(zoneId, false);
    }

    /**
     * Returns the instance mapping for the specified zone.
     */
    protected IntMap<ProjectXSceneRegistry.Instance> getInstances (int zoneId, boolean create)
    {
        IntMap<ProjectXSceneRegistry.Instance> instances = _instances.get(zoneId);
        if (instances == null && create) {
            _instances.put(zoneId, instances = IntMaps.newHashIntMap());
        }
        return instances;
    }

    protected void maybeIncrement (int zoneId, IntIntMap fcounts, Whereabouts whereabouts, int amount)
    {
        // Offline or unknown whereabouts add no weight.
        if (!(whereabouts instanceof Whereabouts.Online)) {
            return;
        }
        Whereabouts.Online online = (Whereabouts.Online)whereabouts;
        if (online.zoneId == zoneId) {
            fcounts.increment(online.instanceId, amount);
        }
    }

    protected void finishShutdownRedundantInstance (ProjectXSceneRegistry.Instance instance, ZoneSummary summary )
    {
        // make sure the instance won't accept any more players
        instance.setActive(false);

        // move everyone out of the instance
        // (we obtain a copy of the player list because calling leaveOccupiedZone
        // and moveBody will cause the list to be modified)
        List<PlayerObject> players = Lists.newArrayList(instance.getZoneGeneralObject().players);
        for (int nn = players.size(), ii = 0; ii < nn; ii++) {
            PlayerObject player = players.get(ii);

            // keep their current scene and position if possible, else use the starting scene
            int sceneId = summary.scenes[0].sceneId;
            Object portalKey = null;
            Object plmgr = _plreg.getPlaceManager(player.getPlaceOid());
            if (plmgr instanceof ProjectXSceneManager) {
                ProjectXSceneManager scenemgr = (ProjectXSceneManager)plmgr;
                sceneId = scenemgr.getScene().getId();
                ActorLogic logic = ((ProjectXSceneManager)plmgr).getActorLogic(player.pawnId);
                if (logic != null) {
                    // The actor's current transform is used as the portal key, so the player
                    // arrives at the same spot in the new instance.
                    portalKey = logic.getTransform();
                }
            }
            // The player has to leave the old zone before moveBody, or they would be placed back
            // into the same zone instance.
            _zonereg.leaveOccupiedZone(player);
            _zonereg.moveBody(player, summary.zoneId, sceneId, portalKey);
        }

        // actually shut down the instance
        ensureShutdown(instance);
    }

    @Inject protected PlaceRegistry _plreg;
    @Inject protected ProjectXSceneRegistry _scenereg;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected ProjectXAdminManager _adminmgr;

    /** Allows us to modify the weights of instances with guildmates already in them. */
    @Inject protected GuildManager _guildmgr;

    /**
     * Keyed by zone id, then by instance id. The inner map is removed once it becomes empty.
     */
    protected IntMap<IntMap<ProjectXSceneRegistry.Instance>> _instances = IntMaps.newHashIntMap();

    /** The number of instance ids reserved for each supported language. */
    protected static final int RESERVED_INSTANCES_PER_LANGUAGE = 25;
}
