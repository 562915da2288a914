package com.garrotia.projectx.peer.server;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.HashMultiset;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.util.ChainedResultListener;
import com.samskivert.util.Interval;
import com.samskivert.util.Lifecycle;
import com.samskivert.util.ObserverList;
import com.samskivert.util.ResultListener;
import com.samskivert.util.RunQueue;
import com.samskivert.util.SortableArrayList;
import com.samskivert.util.Tuple;
import com.garrotia.coin.server.CoinExOffer;
import com.garrotia.config.dist.server.DConfigManager;
import com.garrotia.crowd.peer.server.CrowdPeerManager;
import com.garrotia.crowd.server.PlaceManager;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.expr.MutableBoolean;
import com.garrotia.expr.MutableInteger;
import com.garrotia.math.Vector2f;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.CompoundEvent;
import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.net.DownstreamMessage;
import com.garrotia.presents.net.EventNotification;
import com.garrotia.presents.peer.data.ClientInfo;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.peer.server.NodeRequestsListener;
import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.presents.peer.server.PeerNode;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.PresentsSession;
import com.garrotia.presents.util.IgnoreConfirmAdapter;
import com.garrotia.presents.util.ResultAdapter;
import com.garrotia.projectx.admin.data.NodeInfo;
import com.garrotia.projectx.admin.data.NodeStatus;
import com.garrotia.projectx.admin.data.PartySummary;
import com.garrotia.projectx.admin.data.PlaceSummary;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerData;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.server.DungeonManager;
import com.garrotia.projectx.dungeon.server.LevelParty;
import com.garrotia.projectx.dungeon.server.LevelPartyHost;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.exchange.client.ExchangeService;
import com.garrotia.projectx.exchange.server.ProjectXCoinExchangeManager;
import com.garrotia.projectx.guild.data.GuildObject;
import com.garrotia.projectx.guild.data.OfficerObject;
import com.garrotia.projectx.guild.server.GuildManager;
import com.garrotia.projectx.peer.Log;
import com.garrotia.projectx.peer.data.PartyInfo;
import com.garrotia.projectx.peer.data.ProjectXClientInfo;
import com.garrotia.projectx.peer.data.ProjectXNodeObject;
import com.garrotia.projectx.peer.data.ProjectXPeerMarshaller;
import com.garrotia.projectx.peer.data.ZoneInstanceInfo;
import com.garrotia.projectx.server.InstancedZoneManager;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ProjectXClientManager;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.projectx.server.ProjectXSceneRegistry;
import com.garrotia.projectx.server.ProjectXSession;
import com.garrotia.projectx.server.ProjectXZoneRegistry;
import com.garrotia.projectx.server.ServerConfig;
import com.garrotia.projectx.server.ServerSwitchSender;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.Collection;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;
import java.util.Map;

/**
 * A Project X-specific {@link PeerManager} extension.
 */
@Singleton
public class ProjectXPeerManager extends CrowdPeerManager
    implements ProjectXPeerProvider, ProjectXCodes
{
    /** Observes changes to the lead node. */
    public interface LeadNodeObserver
    {
        /**
         * Called when the lead node has changed.
         */
        void leadNodeChanged (PeerNode leadNode);
    }

    /**
     * An interval that runs only on the lead node.
     */
    public static abstract class LeadInterval extends Interval
    {
        public LeadInterval (RunQueue runQueue)
        {
            super(runQueue);
        }

        /**
         * Schedules the interval.  This will be called when we become the lead node, or when the
         * interval is added if we already are the lead node.  If we stop being lead node,
         * {@link Interval#cancel} will be called.
         */
        public abstract void schedule ();
    }

    /**
     * An action that needs to be performed on whichever server has the client
     * currently.
     */
    public static abstract class ClientAction extends NodeAction
    {
        public ClientAction (Name username)
        {
            _username = username;
        }

        public ClientAction ()
        {
        }

        @Override
        public boolean isApplicable (NodeObject nodeobj)
        {
            return true;
        }

        @Override
        protected void execute ()
        {
            // Runs on whichever node received it; does nothing if the client has left since the
            // action was routed.
            PlayerObject player = (PlayerObject)_clmgr.getClientObject(_username);
            if (player != null) {
                execute(player);
            }
        }

        protected abstract void execute (PlayerObject player);

        protected Name _username;

        @Inject protected transient ProjectXClientManager _clmgr;
    }

    /**
     * An action that needs to be performed on whichever server has the knight
     * currently.
     */
    public static abstract class KnightAction extends NodeAction
    {
        public KnightAction (Name name)
        {
            _name = name;
        }

        public KnightAction ()
        {
        }

        /**
         * Returns the name of the knight we're acting on.
         */
        public Name getName ()
        {
            return _name;
        }

        @Override
        public boolean isApplicable (NodeObject nodeobj)
        {
            return true;
        }

        @Override
        protected void execute ()
        {
            PlayerObject player = _knightmgr.getPlayer(_name);
            if (player != null) {
                execute(player);
            }
        }

        protected abstract void execute (PlayerObject player);

        protected Name _name;

        @Inject protected transient KnightManager _knightmgr;
    }

    /**
     * An action that needs to be performed on whichever server has the knight
     * currently, and whose result needs to be communicated.
     */
    public static abstract class KnightRequest extends NodeRequest
    {
        public KnightRequest (Name name)
        {
            _name = name;
        }

        public KnightRequest ()
        {
        }

        /**
         * Returns the name of the knight we're acting on.
         */
        public Name getKnight ()
        {
            return _name;
        }

        @Override
        public boolean isApplicable (NodeObject nodeobj)
        {
            return true;
        }

        @Override
        protected void execute (InvocationService.ResultListener listener)
        {
            PlayerObject player = _knightmgr.getPlayer(_name);
            if (player != null) {
                execute(player, listener);
            } else {
                // A knight who logged off while the request was in transit is reported as offline
                // rather than silently dropped.
                listener.requestFailed("m.user_not_online");
            }
        }

        protected abstract void execute (
            PlayerObject player, InvocationService.ResultListener listener);

        protected Name _name;

        @Inject protected transient KnightManager _knightmgr;
    }

    /**
     * A {@link #invokeClientAction} operation that results in the ending of the client's transfer
     * session.
     */
    public static class EndTransferSessionAction extends NodeAction
    {
        public EndTransferSessionAction (Name username)
        {
            _username = username;
        }

        public EndTransferSessionAction ()
        {
        }

        @Override
        public boolean isApplicable (NodeObject nodeobj)
        {
            return true;
        }

        @Override
        protected void execute ()
        {
            ProjectXSession session = (ProjectXSession)_clmgr.getClient(_username);
            if (session != null) {
                session.endTransferSession();
            }
        }

        /** The name of the user whose transfer session to end. */
        protected Name _username;

        @Inject protected transient ProjectXClientManager _clmgr;
    }

    /**
     * A peer manager stats class that keeps track of the types of node actions that have been
     * executed and the types of named events that have been sent.
     */
    public static class ExtendedStats extends Stats
    {
        /** Maps the classes of instantiated node actions to their invocation count. */
        public Multiset<Class<?>> nodeActionsInvoked = HashMultiset.create();

        /** Maps the names of events to their notification count. */
        public Multiset<String> namedEventsSent = HashMultiset.create();

        @Override // documentation inherited
        public void noteNodeActionInvoked (NodeAction action)
        {
            super.noteNodeActionInvoked(action);
            nodeActionsInvoked.add(action.getClass());
        }

        @Override // documentation inherited
        public void notePeerMessageSent (DownstreamMessage msg)
        {
            super.notePeerMessageSent(msg);
            if (msg instanceof EventNotification) {
                noteEventSent(((EventNotification)msg).getEvent());
            }
        }

        @Override // documentation inherited
        public ExtendedStats clone ()
        {
            // The multisets are copied so that the snapshot does not change as further counts are
            // added.
            ExtendedStats cstats = (ExtendedStats)super.clone();
            cstats.nodeActionsInvoked = HashMultiset.create(nodeActionsInvoked);
            cstats.namedEventsSent = HashMultiset.create(namedEventsSent);
            return cstats;
        }

        /**
         * Called with complete (recursive) events.
         */
        protected void noteEventSent (DEvent event)
        {
            // Compound events are walked recursively, so named events inside them are counted one
            // by one.
            if (event instanceof CompoundEvent) {
                List<DEvent> events = ((CompoundEvent)event).getEvents();
                for (int ii = 0, nn = events.size(); ii < nn; ii++) {
                    noteEventSent(events.get(ii));
                }

            } else if (event instanceof NamedEvent) {
                namedEventsSent.add(((NamedEvent)event).getName());
            }
        }
    }

    @Inject ProjectXPeerManager (Lifecycle lifecycle)
    {
        super(lifecycle);

        // create the more elaborate stats instance
        _stats = new ExtendedStats();
    }

    /**
     * Initializes this peer manager and prepares us to do business.
     */
    public void init ()
    {
        // get a handle on our local server id
        String node = ServerConfig.getServerNode();
        // With no node name the server runs unpeered, _nodeobj stays null, and this node counts as
        // lead.
        if (node != null) {
            Log.log.info("Running in cluster mode as node '" + node + "'.");
            // initialize ourselves as a peer manager
            init(node, ServerConfig.getSharedSecret(), ServerConfig.getServerHost(),
                    ServerConfig.getPublicHost(), ServerConfig.getServerPorts()[0]);
        }
    }

    /**
     * Returns the current lead node, or <code>null</code> if we are the lead node.
     */
    public PeerNode getLeadNode ()
    {
        return _leadNode;
    }

    /**
     * Returns whether we are acting as the lead node.
     */
    public boolean isLeadNode ()
    {
        return _leadNode == null;
    }

    /**
     * Adds an observer for lead node changes.
     */
    public void addLeadNodeObserver (LeadNodeObserver observer)
    {
        _leadNodeObservers.add(observer);
    }

    /**
     * Removes an observer for lead node changes.
     */
    public void removeLeadNodeObserver (LeadNodeObserver observer)
    {
        _leadNodeObservers.remove(observer);
    }

    /**
     * Adds an interval to run only on the lead node.
     */
    public void addLeadInterval (LeadInterval ival)
    {
        _leadIntervals.add(ival);
        // An interval added while this node already leads is started at once; later lead changes
        // are handled in updateLeadNode.
        if (isLeadNode()) {
            ival.schedule();
        }
    }

    /**
     * Invokes an action on the server on which the given client is logged in.
     *
     * @return true if the client is online and the action was successfully invoked.
     */
    public boolean invokeClientAction (Name username, NodeAction action)
    {
        return invokeClientAction(username, action, (Runnable)null);
    }

    /**
     * Invokes an action on the server on which the given client is logged in.
     *
     * @param onDropped a {@link Runnable} to execute if there is no client with the
     * specified username.
     *
     * @return true if the client is online and the action was successfully invoked.
     */
    public boolean invokeClientAction (Name username, NodeAction action, Runnable onDropped)
    {
        // first check locally
        PlayerObject player = (PlayerObject)_clmgr.getClientObject(username);
        if (player != null) {
            // The action is flattened and run here when the client is local, so no network hop is
            // made.
            invokeAction(null, flattenAction(action));
            return true;
        }

        // failing that, look up the node where they're connected and relay it there if possible
        ProjectXClientInfo info = (ProjectXClientInfo)locateClient(username);
        // The client info may carry no node name; such a client is treated like one that is
        // offline.
        if (info != null && info.nodeName != null) {
            invokeNodeAction(info.nodeName, action);
            return true;

        } else {
            if (onDropped != null) {
                onDropped.run();
            }
            return false;
        }
    }

    /**
     * Invokes an action on the server on which the given knight is logged in.
     *
     * @return true if the knight is online and the action was successfully invoked.
     */
    public boolean invokeKnightAction (Name knight, NodeAction action)
    {
        return invokeKnightAction(knight, action, (Runnable)null);
    }

    /**
     * Invokes an action on the server on which the given knight is logged in.
     *
     * @param onDropped a {@link Runnable} to execute if there is no knight with the
     * specified name.
     *
     * @return true if the knight is online and the action was successfully invoked.
     */
    public boolean invokeKnightAction (Name knight, NodeAction action, Runnable onDropped)
    {
        // first check locally
        PlayerObject player = _knightmgr.getPlayer(knight);
        if (player != null) {
            invokeAction(null, flattenAction(action));
            return true;
        }

        // failing that, look up the node where they're connected and relay it there if possible
        ProjectXClientInfo info = locateKnight(knight);
        if (info != null) {
            invokeNodeAction(info.nodeName, action);
            return true;

        } else {
            if (onDropped != null) {
                onDropped.run();
            }
            return false;
        }
    }

    /**
     * Invokes a request on the server on which the given knight is logged in.
     */
    public void invokeKnightRequest (KnightRequest request, InvocationService.ResultListener rl)
    {
        // first check locally
        PlayerObject player = _knightmgr.getPlayer(request.getKnight());
        if (player != null) {
            invokeRequest(null, flattenRequest(request), rl);
            return;
        }

        // failing that, look up the node where they're connected and relay it there if possible
        ProjectXClientInfo info = locateKnight(request.getKnight());
        if (info != null) {
            invokeNodeRequest(info.nodeName, request, rl);
        } else {
            rl.requestFailed("m.user_not_online");
        }
    }

    /**
     * Invokes an action on the lead node.
     */
    public void invokeLeadAction (NodeAction action)
    {
        // A null lead node means this node is the leader, so the action runs locally.
        if (_leadNode == null) {
            invokeAction(null, flattenAction(action));
        } else {
            invokeNodeAction(_leadNode.getNodeName(), action);
        }
    }

    /**
     * Invokes a request on the lead node.
     */
    public void invokeLeadRequest (NodeRequest request, InvocationService.ResultListener rl)
    {
        if (_leadNode == null) {
            invokeRequest(null, flattenRequest(request), rl);
        } else {
            invokeNodeRequest(_leadNode.getNodeName(), request, rl);
        }
    }

    /**
     * Returns the {@link PlayerObject} or {@link ProjectXClientInfo} for the specified (username)
     * client, or <code>null</code> if no client is registered under that name.
     */
    public PlayerData getClient (final Name name)
    {
        Object clobj = _clmgr.getClientObject(name);
        // A local player object comes first; otherwise the cluster's client info is used, which
        // may be null.
        return (PlayerData)(clobj instanceof PlayerObject ? clobj : locateClient(name));
    }

    /**
     * Returns the {@link PlayerObject} or {@link ProjectXClientInfo} for the specified knight, or
     * <code>null</code> if no knight is logged in under that name.
     */
    public PlayerData getKnight (final Name name)
    {
        PlayerObject plobj = _knightmgr.getPlayer(name);
        return (plobj == null) ? locateKnight(name) : plobj;
    }

    /**
     * Returns the info for the specified knight, or <code>null</code> for none.
     */
    public ProjectXClientInfo locateKnight (Name knight)
    {
        return _knights.get(knight);
    }

    /**
     * Returns a collection containing the information records for all knights.
     */
    public Collection<ProjectXClientInfo> getKnights ()
    {
        return _knights.values();
    }

    /**
     * Returns the zone instance with the supplied identifiers, or <code>null</code> if none is
     * found.
     */
    public ZoneInstanceInfo locateZoneInstance (final int zoneId, final int instanceId)
    {
        final Long zoneInstanceId = ZoneInstanceInfo.createZoneInstanceId(zoneId, instanceId);
        return lookupNodeDatum(new Function<NodeObject, ZoneInstanceInfo>() {
            public ZoneInstanceInfo apply (NodeObject nodeobj) {
                return ((ProjectXNodeObject)nodeobj).zoneInstances.get(zoneInstanceId);
            }
        });
    }

    /**
     * Returns the number of nodes in the cluster.
     */
    public int getNodeCount ()
    {
        // the +1 is for us
        return _peers.size()+1;
    }

    /**
     * Finds and returns the name of the least loaded node.  Returns null if we're offline.
     */
    public String getLeastLoadedNode ()
    {
        if (_nodeobj == null) {
            return null;
        }
        // The peer count is read once and passed into each load calculation, so the lead node's
        // extra work is weighed the same way for every node.
        final int peers = _peers.size();
        final String[] lowestName = { ServerConfig.getServerNode() };
        final MutableInteger lowestLoad = new MutableInteger(getLocalLoad());
        final MutableBoolean lowestWillShutdown = new MutableBoolean(_adminmgr.willShutdown());
        invokeOnNodes(new Function<Tuple<Client,NodeObject>, Boolean>() {
            public Boolean apply (Tuple<Client,NodeObject> tuple) {
                ProjectXNodeObject nodeobj = (ProjectXNodeObject)tuple.right;
                // Load takes into account whether that node is the current leader, which matches
                // what getLocalLoad does for this node.
                int load = nodeobj.getLoad(_leadNode != null && _leadNode.nodeobj == nodeobj, peers);
                // Any node that is not shutting down beats one that is, whatever its load; among
                // nodes that stay up, the strictly lower load wins and ties go to the candidate
                // already held, which begins as this node.
                if (!nodeobj.info.willShutdown() &&
                        (lowestWillShutdown.value ||
                         load < lowestLoad.value)) {
                    lowestName[0] = nodeobj.nodeName;
                    lowestLoad.value = load;
                    lowestWillShutdown.value = false;
                }
                return true;
            }
        });
        return lowestName[0];
    }

    /**
     * Returns the load of this node.
     */
    public int getLocalLoad ()
    {
        // Unpeered servers report a load of zero, and this node counts as leader when it has no
        // lead node.
        return (_nodeobj == null) ? 0 : ((ProjectXNodeObject)_nodeobj).getLoad(
                _leadNode == null, _peers.size());
    }

    /**
     * Returns the number of parties in the specified gate.
     */
    public int getPartyCount (final int gateId)
    {
        // Starts from the local gate's count and adds matching parties from every peer; throws if
        // the gate id is unknown locally.
        final MutableInteger count = new MutableInteger(_dungeonmgr.getGate(gateId).getPartyCount());
        invokeOnNodes(new Function<Tuple<Client,NodeObject>, Boolean>() {
            public Boolean apply (Tuple<Client,NodeObject> tuple) {
                for (PartyInfo party : ((ProjectXNodeObject)tuple.right).parties) {
                    if (party.getGateId() == gateId) {
                        count.value++;
                    }
                }
                return true;
            }
        });
        return count.value;
    }

    /**
     * Returns the peer provider for the specified knight.  Throws an exception if the knight is
     * offline.
     */
    public ProjectXPeerProvider requireProjectXPeerProvider (Name knight)
        throws InvocationException
    {
        ProjectXPeerProvider provider = getProjectXPeerProvider(knight);
        if (provider == null) {
            throw new InvocationException("m.user_not_online");
        }
        return provider;
    }

    /**
     * Returns the peer provider for the specified knight, or <code>null</code> if the knight is
     * offline.
     */
    public ProjectXPeerProvider getProjectXPeerProvider (Name knight)
    {
        PlayerData data = getKnight(knight);
        return (data == null) ? null : getProjectXPeerProvider(
                data.getNodeName(ServerConfig.getServerNode()));
    }

    /**
     * Returns the peer provider for the specified node.  Throws an exception if the node is
     * not found.
     */
    public ProjectXPeerProvider requireProjectXPeerProvider (String nodeName)
        throws InvocationException
    {
        ProjectXPeerProvider provider = getProjectXPeerProvider(nodeName);
        if (provider == null) {
            Log.log.warning("Missing peer provider.", "node", nodeName);
            throw new InvocationException("m.internal_error");
        }
        return provider;
    }

    /**
     * Returns the peer provider for the specified node, or <code>null</code> if none is found.
     */
    public ProjectXPeerProvider getProjectXPeerProvider (String nodeName)
    {
        // Our own node is served by this manager directly, with no remote call.
        if (Objects.equal(nodeName, ServerConfig.getServerNode())) {
            return this;
        }
        ProjectXPeerNode node = (ProjectXPeerNode)_peers.get(nodeName);
        return (node == null) ? null : node.projectXPeerProvider;
    }

    /**
     * Updates the queue ticket of a player and propagates the change to the logon queue.
     */
    public void queueTicketUpdated (int oticket, PlayerObject player)
    {
        // The queue is updated even while unpeered or when the player is null, before the node
        // object is touched.
        updateLogonQueue(oticket, player);

        if (_nodeobj == null || player == null) {
            return;
        }
        // Assumes the player has a client entry in the node object; unlike whereaboutsUpdated
        // there is no null check here.
        ProjectXClientInfo info = (ProjectXClientInfo)_nodeobj.clients.get(player.username);
        info.queueTicket = player.queueTicket;
        maybeUpdateClients(player, info);
    }

    /**
     * Updates a player's whereabouts.
     */
    public void whereaboutsUpdated (PlayerObject player)
    {
        if (_nodeobj == null) {
            return;
        }
        ProjectXClientInfo info = (ProjectXClientInfo)_nodeobj.clients.get(player.username);
        if (info == null) {
            return;
        }
        info.whereabouts = player.whereabouts;
        maybeUpdateClients(player, info);
    }

    /**
     * Notes an update to a player.
     */
    public void clientUpdated (String nodeName, ClientInfo oinfo, ClientInfo ninfo)
    {
        ProjectXClientInfo oxinfo = (ProjectXClientInfo)oinfo, nxinfo = (ProjectXClientInfo)ninfo;
        // The old mapping is removed before the new one is added, so a changed visible name does
        // not leave the old name pointing at this client.
        unmapKnight(oxinfo);
        mapKnight(nodeName, nxinfo);

        // A change of ticket is applied as a removal of the old ticket; a new ticket of 0 then
        // leaves the entry out, and release is retried.
        if (oxinfo.queueTicket != nxinfo.queueTicket) {
            updateLogonQueue(oxinfo.queueTicket, nxinfo);
        }
    }

    /**
     * Updates the local node object with the given zone instance identifiers.
     */
    public void zoneInstanceCreated (int zoneId, int instanceId, String language)
    {
        if (_nodeobj != null) {
            ((ProjectXNodeObject)_nodeobj).addToZoneInstances(new ZoneInstanceInfo(
                    zoneId, instanceId, language));
        }
    }

    /**
     * Updates the population count of an instance.
     */
    public void zoneInstanceUpdated (int zoneId, int instanceId, int population)
    {
        if (_nodeobj == null) {
            return;
        }
        ProjectXNodeObject xnodeobj = (ProjectXNodeObject)_nodeobj;
        ZoneInstanceInfo info = xnodeobj.zoneInstances.get(
                ZoneInstanceInfo.createZoneInstanceId(zoneId, instanceId));
        if (info == null) {
            Log.log.warning("No entry for zone instance.", "zoneId", zoneId,
                    "instanceId", instanceId, "population", population);
            return;
        }
        info.population = population;
        xnodeobj.updateZoneInstances(info);
    }

    /**
     * Removes the instance entry with the specified identifers from the node object.
     */
    public void zoneInstanceDestroyed (int zoneId, int instanceId)
    {
        if (_nodeobj != null) {
            ((ProjectXNodeObject)_nodeobj).removeFromZoneInstances(
                    ZoneInstanceInfo.createZoneInstanceId(zoneId, instanceId));
        }
    }

    /**
     * Updates the parties both in the place browser and in the local node object.
     */
    public void partyCreated (PartyInfo info)
    {
        _adminmgr.getPlaceBrowserObject().addToParties(info.createPartySummary(
            ServerConfig.getServerNode()));

        if (_nodeobj != null) {
            ((ProjectXNodeObject)_nodeobj).addToParties(info);
        }
    }

    /**
     * Updates the given party in the place browser and in the local node object.
     */
    public void partyUpdated (PartyInfo info)
    {
        _adminmgr.getPlaceBrowserObject().updateParties(info.createPartySummary(
            ServerConfig.getServerNode()));

        if (_nodeobj != null) {
            ((ProjectXNodeObject)_nodeobj).updateParties(info);
        }
    }

    /**
     * Removes the given party from the place browser and the local node object.
     */
    public void partyDestroyed (int partyOid)
    {
        _adminmgr.getPlaceBrowserObject().removeFromParties(
            new PartySummary.Key(ServerConfig.getServerNode(), partyOid));

        if (_nodeobj != null) {
            ((ProjectXNodeObject)_nodeobj).removeFromParties(partyOid);
        }
    }

    /**
     * Adds the given place to the place browser and local node object.
     */
    public void placeCreated (PlaceSummary summary)
    {
        _adminmgr.getPlaceBrowserObject().addToPlaces(summary);

        if (_nodeobj != null) {
            ((ProjectXNodeObject)_nodeobj).addToPlaces(summary);
        }
    }

    /**
     * Updates the given place in the place browser and local node object.
     */
    public void placeUpdated (PlaceSummary summary)
    {
        _adminmgr.getPlaceBrowserObject().updatePlaces(summary);

        if (_nodeobj != null) {
            ((ProjectXNodeObject)_nodeobj).updatePlaces(summary);
        }
    }

    /**
     * Removes the given place from the place browser and local node object.
     */
    public void placeDestroyed (Comparable<?> key)
    {
        _adminmgr.getPlaceBrowserObject().removeFromPlaces(key);

        if (_nodeobj != null) {
            ((ProjectXNodeObject)_nodeobj).removeFromPlaces(key);
        }
    }

    /**
     * Attempts to release the player at the top of the logon queue from the queue.
     */
    public void maybeReleaseFromLogonQueue ()
    {
        // return immediately if the cluster is still at capacity
        if (_adminmgr.clusterAtCapacity() || _logonQueue.isEmpty()) {
            return;
        }

        // only release the next player if he is connected to this node and still queued
        PlayerData holder = _logonQueue.get(0);
        // The head of the queue may belong to another node, in which case that node does the
        // release and this one waits.
        if (!(holder instanceof PlayerObject)) {
            return;
        }
        PlayerObject player = (PlayerObject)holder;
        // A zero ticket means the player has already left the queue, so he is not released a
        // second time.
        if (player.queueTicket == 0) {
            return;
        }

        // grab the session
        ProjectXSession session = (ProjectXSession)_clmgr.getClient(player.username);
        if (session == null) {
            Log.log.warning("Missing session for player.", "who", player.who());
            return;
        }

        // clear him from the queue, informing him of his victory
        player.queueTicket = 0;
        player.setQueuePosition(0);
        session.didLogon();

        // make a note of his release (and that he finished login)
        _adminmgr.noteQueueRemoval(session.getSessionStamp(), false);
        _adminmgr.noteLogon();

        // update the local queue
        _logonQueue.remove(0);
        updateQueuePositions();

        // update the copy in the node object
        if (_nodeobj != null) {
            // Assumes the player is in the node object's client map; a missing entry would make
            // the next line throw.
            ProjectXClientInfo info = (ProjectXClientInfo)_nodeobj.clients.get(player.username);
            info.queueTicket = 0;
            maybeUpdateClients(player, info);
        }
    }

    /**
     * Subscribes to the guild object with the specified id on the given node.
     */
    public void subscribeToGuild (final String nodeName, int guildId,
        final ResultListener<DObject[]> listener)
    {
        PeerNode peer = _peers.get(nodeName);
        if (peer == null) {
            listener.requestFailed(new Exception("Unknown node for guild subscription "+
                "[name=" + nodeName + "]"));
            return;
        }
        ((ProjectXNodeObject)peer.nodeobj).projectXPeerService.getGuildOids(guildId,
                new InvocationService.ResultListener() {
            public void requestProcessed (Object result) {
                continueSubscribingToGuild(nodeName, (int[])result, listener);
            }
            public void requestFailed (String cause) {
                listener.requestFailed(new InvocationException(cause));
            }
        });
    }

    /**
     * Forces the player to switch to the specified node.
     */
    public void forceServerSwitch (PlayerObject player, String nodeName, String publicHost)
    {
        // if the client is no longer active, just end their transfer session on the target node
        if (!player.isActive()) {
            invokeNodeAction(nodeName, new EndTransferSessionAction(player.username));
            return;
        }
        ProjectXSession session = (ProjectXSession)_clmgr.getClient(player.username);

        // sessions without a network address can't be switched, so just end the transfer session
        if (session.getInetAddress() == null) {
            session.endTransferSession();
            return;
        }

        Log.log.info("Transferring player.", "who", player.who(), "node", nodeName);
        // The state is marked complete before the switch is sent, so this node does not boot or
        // republish the player as he leaves.
        player.getLocal(PlayerLocal.class).transferState = PlayerLocal.TransferState.COMPLETE;
        ServerSwitchSender.forcedServerSwitch(player, publicHost, getServerPorts(nodeName),
            getDatagramPorts(nodeName));
    }

    /**
     * Returns the server ports of the specified node, or <code>null</code> if it is unknown.
     */
    public int[] getServerPorts (String node)
    {
        ProjectXNodeObject nodeobj = getNodeObject(node);
        return (nodeobj == null) ? null : nodeobj.serverPorts;
    }

    /**
     * Returns the datagram ports of the specified node, or <code>null</code> if it is unknown.
     */
    public int[] getDatagramPorts (String node)
    {
        ProjectXNodeObject nodeobj = getNodeObject(node);
        return (nodeobj == null) ? null : nodeobj.datagramPorts;
    }

    /**
     * Returns the node object of the specified node, or <code>null</code> if it is unknown.
     */
    public ProjectXNodeObject getNodeObject (String node)
    {
        if (_nodeName.equals(node)) {
            return (ProjectXNodeObject)_nodeobj;
        } else {
            PeerNode peer = _peers.get(node);
            return (peer == null) ? null : (ProjectXNodeObject)peer.nodeobj;
        }
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void getQueueTicket (ClientObject caller, InvocationService.ResultListener listener)
    {
        // if we're single-node, just increment the number locally
        if (_nodeobj == null) {
            // Without a node object there is no cluster to share the counter with, so tickets
            // start at 1 and rise locally.
            listener.requestProcessed(++_unpeeredLastQueueTicket);

        // if we're a follower, forward to the leader
        } else if (_leadNode != null) {
            ((ProjectXNodeObject)_leadNode.nodeobj).projectXPeerService.getQueueTicket(listener);

        } else {
            ProjectXNodeObject nodeobj = (ProjectXNodeObject)_nodeobj;
            // Only the leader reaches this branch, and it keeps the counter in its node object so
            // the value is shared across the cluster; followers forward to it so no ticket is
            // handed out twice.
            int ticket = nodeobj.lastQueueTicket + 1;
            nodeobj.setLastQueueTicket(ticket);
            listener.requestProcessed(ticket);
        }
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void getTestGateId (ClientObject caller, InvocationService.ResultListener listener)
    {
        // if we're a single-node cluster, we just decrement the number locally
        if (_nodeobj == null) {
            // Test gate ids count down from zero, -1 being the first, presumably to keep them
            // apart from the ids of real gates.
            listener.requestProcessed(--_unpeeredLastTestGateId);

        // if we're a follower, forward to the leader
        } else if (_leadNode != null) {
            ((ProjectXNodeObject)_leadNode.nodeobj).projectXPeerService.getTestGateId(listener);

        } else {
            ProjectXNodeObject nodeobj = (ProjectXNodeObject)_nodeobj;
            // The counter goes down by one each time, e.g. a last id of -3 gives -4.
            int gateId = nodeobj.lastTestGateId - 1;
            nodeobj.setLastTestGateId(gateId);
            listener.requestProcessed(gateId);
        }
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void addToInstance (ClientObject caller, final PlayerObject player, Object[] locals,
        final int zoneId, final int instanceId, final int sceneId, final Object portalKey,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        final Object zonemgr = _zonereg.getZoneManager(zoneId);
        if (!(zonemgr instanceof InstancedZoneManager)) {
            throw new InvocationException("m.no_such_zone");
        }
        maybeCreateTransferSession(player, locals, new IgnoreConfirmAdapter<ProjectXSession>(cl) {
            @Override public void requestCompleted (ProjectXSession result) {
                ((InstancedZoneManager)zonemgr).addToInstance(player, zoneId, instanceId);
                _zonereg.moveBody(player, zoneId, sceneId, portalKey);
                super.requestCompleted(result);
            }
        });
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void createInstance (ClientObject caller, final int zoneId, final int instanceId,
        String language, InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        // if we're a single-node cluster, we create the local instance
        if (_nodeobj == null) {
            createLocalInstance(null, zoneId, instanceId, language, listener);
            return;
        }

        // return success if already opened
        ZoneInstanceInfo info = locateZoneInstance(zoneId, instanceId);
        // Any node already listing this instance in its node object means it is open, so no second
        // copy is created.
        if (info != null) {
            listener.requestProcessed();
            return;
        }

        // if we're a follower, forward to the leader
        if (_leadNode != null) {
            ((ProjectXNodeObject)_leadNode.nodeobj).projectXPeerService.createInstance(zoneId,
                instanceId, language, listener);
            return;
        }

        // otherwise, check the pending opens
        final Long zoneInstanceId = ZoneInstanceInfo.createZoneInstanceId(zoneId, instanceId);
        // Only the leader gets here; concurrent requests for an instance that is still being
        // opened wait on the first request instead of opening it twice.
        List<InvocationService.ConfirmListener> penders = _instancePenders.get(zoneInstanceId);
        if (penders != null) {
            penders.add(listener);
            return;
        }

        // if none, start a new one
        ProjectXPeerProvider provider = requireProjectXPeerProvider(getLeastLoadedNode());
        _instancePenders.put(zoneInstanceId,
            penders = Lists.newArrayList(new InvocationService.ConfirmListener[] { listener }));
        InvocationService.ConfirmListener cl = new InvocationService.ConfirmListener() {
            public void requestProcessed () {
                // The whole list is taken off the map before the listeners are notified, so a
                // request arriving afterward starts a new open rather than joining one that has
                // finished.
                List<InvocationService.ConfirmListener> penders =
                    _instancePenders.remove(zoneInstanceId);
                for (int ii = 0, nn = penders.size(); ii < nn; ii++) {
                    penders.get(ii).requestProcessed();
                }
            }
            public void requestFailed (String cause) {
                List<InvocationService.ConfirmListener> penders =
                    _instancePenders.remove(zoneInstanceId);
                for (int ii = 0, nn = penders.size(); ii < nn; ii++) {
                    penders.get(ii).requestFailed(cause);
                }
            }
        };

        // make the request on the chosen node
        provider.createLocalInstance(
            null, zoneId, instanceId, language, cl);
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void createLocalInstance (ClientObject caller, int zoneId, int instanceId,
        String language, InvocationService.ConfirmListener listener)
    {
        // Creating an instance twice is avoided, so a retried or duplicated request still
        // succeeds.
        if (_zonereg.getInstance(zoneId, instanceId) == null) {
            _zonereg.createInstance(zoneId, instanceId, language);
        }
        listener.requestProcessed();
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void addToParty (ClientObject caller, final PlayerObject player, Object[] locals,
        final int partyOid, final boolean force, final boolean watch,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        maybeCreateTransferSession(player, locals, new IgnoreConfirmAdapter<ProjectXSession>(cl) {
            @Override public void requestCompleted (ProjectXSession result) {
                Party party = _dungeonmgr.getParty(partyOid);
                String error = null;
                if (party == null) {
                    error = "m.party_dissolved";
                } else if (!party.isOpen(player) && !force) {
                    error = "m.party_full";
                }
                if (error != null) {
                    // A transfer session made for this request is ended on failure so that it does
                    // not linger; the failure itself goes to the wrapped listener.
                    maybeDestroyTransferSession(result);
                    _listener.requestFailed(error);
                    return;
                }
                party.addPlayer(player, true, watch);
                super.requestCompleted(result);
            }
        });
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void createParty (ClientObject caller, final PlayerObject player, Object[] locals,
        final int gateId, final int memberLimit, final boolean inviteOnly,
        final boolean friendsAllowed, final boolean guildAllowed, final int floor,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        final LevelPartyHost host = _dungeonmgr.getGate(gateId);
        maybeCreateTransferSession(player, locals, new IgnoreConfirmAdapter<ProjectXSession>(cl) {
            @Override public void requestCompleted (ProjectXSession result) {
                try {
                    host.createLocalParty(player, memberLimit, inviteOnly, friendsAllowed,
                        guildAllowed, floor);
                    super.requestCompleted(result);

                } catch (InvocationException e) {
                    // end the transfer session created for him, if any
                    maybeDestroyTransferSession(result);
                    super.requestFailed(e);
                }
            }
        });
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void acceptPartyInvite (ClientObject caller, final PlayerObject player, Object[] locals,
        final int partyOid, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        maybeCreateTransferSession(player, locals, new IgnoreConfirmAdapter<ProjectXSession>(cl) {
            @Override public void requestCompleted (ProjectXSession result) {
                try {
                    Party party = _dungeonmgr.getParty(partyOid);
                    if (party == null) {
                        throw new InvocationException("m.party_dissolved");
                    }
                    party.acceptInvite(player);
                    super.requestCompleted(result);

                } catch (InvocationException e) {
                    // end the transfer session created for him, if any
                    maybeDestroyTransferSession(result);
                    super.requestFailed(e);
                }
            }
        });
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void rejectPartyInvite (ClientObject caller, Name name, int partyOid,
        InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        Party party = _dungeonmgr.getParty(partyOid);
        if (party != null) {
            // A party that no longer exists still counts as a successful rejection.
            party.rejectInvite(name);
        }
        listener.requestProcessed();
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void joinPlayer (ClientObject caller, final PlayerObject player, Object[] locals,
        final Name name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        maybeCreateTransferSession(player, locals, new IgnoreConfirmAdapter<ProjectXSession>(cl) {
            @Override public void requestCompleted (ProjectXSession result) {
                try {
                    PlayerObject oplayer = _knightmgr.getPlayer(name);
                    if (oplayer == null) {
                        throw new InvocationException(
                            MessageBundle.tcompose("m.friend_unjoinable", name));
                    }
                    LevelParty party = LevelParty.getParty(oplayer);
                    if (party == null) {
                        joinPlayerInstance(player, oplayer);
                    } else {
                        joinPlayerParty(player, oplayer, party);
                    }
                    super.requestCompleted(result);

                } catch (InvocationException e) {
                    maybeDestroyTransferSession(result);
                    super.requestFailed(e);
                }
            }
        });
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void moveToPlayer (ClientObject caller, final PlayerObject player, Object[] locals,
        final Name name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        maybeCreateTransferSession(player, locals, new IgnoreConfirmAdapter<ProjectXSession>(cl) {
            @Override public void requestCompleted (ProjectXSession result) {
                try {
                    moveToPlayer(player, name);
                    super.requestCompleted(result);

                } catch (InvocationException e) {
                    maybeDestroyTransferSession(result);
                    super.requestFailed(e);
                }
            }
        });
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void moveToParty (ClientObject caller, final PlayerObject player, Object[] locals,
        final int partyOid, final boolean watch, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        maybeCreateTransferSession(player, locals, new IgnoreConfirmAdapter<ProjectXSession>(cl) {
            @Override public void requestCompleted (ProjectXSession result) {
                try {
                    Party party = _dungeonmgr.getParty(partyOid);
                    if (party == null) {
                        throw new InvocationException("m.party_dissolved");
                    }
                    party.addPlayer(player, true, watch);
                    super.requestCompleted(result);

                } catch (InvocationException e) {
                    maybeDestroyTransferSession(result);
                    super.requestFailed(e);
                }
            }
        });
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void summonPlayer (ClientObject caller, Name name, Name dest,
        InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        PlayerObject player = _knightmgr.getPlayer(name);
        if (player == null) {
            throw new InvocationException("m.user_not_online");
        }
        _adminmgr.movePlayer(player, dest, listener);
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void getGuildOids (ClientObject caller, int guildId,
        InvocationService.ResultListener listener)
        throws InvocationException
    {
        _guildmgr.resolveGuild(guildId, new ResultAdapter<DObject[]>(listener) {
            @Override public void requestCompleted (DObject[] result) {
                // Assumes the guild resolves to a pair in which the guild object comes first and
                // the officer object second; continueSubscribingToGuild depends on this order.
                _listener.requestProcessed(new int[] { result[0].getOid(), result[1].getOid() });
            }
        });
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void scheduleShutdown (ClientObject caller, boolean reboot, int minDelay, int maxDelay,
                                  int earlyPlayers, String msg,
                                  InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        _adminmgr.scheduleShutdown(reboot, minDelay, maxDelay, earlyPlayers, msg);
        listener.requestProcessed();
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void cancelShutdown (ClientObject caller, InvocationService.ConfirmListener listener)
        throws InvocationException
    {
        _adminmgr.cancelShutdown();
        listener.requestProcessed();
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void getExchangeOffers (ClientObject caller, Name name, ExchangeService.OfferListener ol)
        throws InvocationException
    {
        // relay to the lead node if necessary
        if (_leadNode != null) {
            ((ProjectXNodeObject)_leadNode.nodeobj).projectXPeerService.getExchangeOffers(
                name, ol);
            return;
        }
        // The exchange manager keys players by knight name as a string, and fetches buy offers and
        // sell offers separately.
        String knight = name.toString();
        ol.gotOffers(
            _exchangemgr.getPlayerOffers(knight, true), _exchangemgr.getPlayerOffers(knight, false));
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void postExchangeOffer (ClientObject caller, Name username, Name knight, int volume,
        int pricePerUnit, boolean buying, boolean immediate, InvocationService.ResultListener rl)
        throws InvocationException
    {
        // relay to the lead node if necessary
        if (_leadNode != null) {
            ((ProjectXNodeObject)_leadNode.nodeobj).projectXPeerService.postExchangeOffer(
                username, knight, volume, pricePerUnit, buying, immediate, rl);
            return;
        }
        CoinExOffer offer = new CoinExOffer();
        offer.accountName = username.toString();
        offer.gameName = knight.toString();
        offer.buy = buying;
        offer.volume = volume;
        offer.price = pricePerUnit;
        _exchangemgr.postOffer(knight, offer, immediate, new ResultAdapter(rl));
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void cancelExchangeOffer (ClientObject caller, Name name, int offerId,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        // relay to the lead node if necessary
        if (_leadNode != null) {
            ((ProjectXNodeObject)_leadNode.nodeobj).projectXPeerService.cancelExchangeOffer(
                name, offerId, cl);
            return;
        }
        if (_exchangemgr.cancelOffer(name.toString(), offerId)) {
            cl.requestProcessed();
        } else {
            throw new InvocationException("m.no_such_offer");
        }
    }

    // documentation inherited from interface ProjectXPeerProvider
    public void exchangeUserWasDeleted (ClientObject caller, Name name)
    {
        // relay to the lead node if necessary
        if (_leadNode != null) {
            ((ProjectXNodeObject)_leadNode.nodeobj).projectXPeerService.exchangeUserWasDeleted(
                name);
            return;
        }
        _exchangemgr.userWasDeleted(name.toString());
    }

    @Override // documentation inherited
    public void clientSessionDidStart (PresentsSession client)
    {
        super.clientSessionDidStart(client);

        // listen for various object changes
        if (!ignoreClient(client)) {
            PlayerObject player = (PlayerObject)client.getClientObject();
            player.addListener(new PlayerObjectListener(player));
        }
    }

    // documentation inherited
    @Override
    public <T> void invokeNodeRequest (NodeRequest request, final NodeRequestsListener<T> listener)
    {
        // With a node object the normal peer path is used; otherwise the result is wrapped under a
        // null node name so listeners get the same result shape.
        if (_nodeobj != null) {
            super.invokeNodeRequest(request, listener);
            return;
        }
        // in an unpeered configuration, we invoke the request directly and build a fake
        // NodeRequestsResult
        invokeRequest(null, flattenRequest(request), new InvocationService.ResultListener() {
            public void requestProcessed (Object result) {
                @SuppressWarnings("unchecked") T tresult = (T)result;
                listener.requestsProcessed(new NodeRequestsResultImpl<T>(
                    Collections.singletonMap((String)null, tresult),
                    Collections.<String,Exception>emptyMap()));
            }
            public void requestFailed (String cause) {
                listener.requestFailed(cause);
            }
        });
    }

    @Override
    public void shutdown ()
    {
        super.shutdown();

        // cancel the lead intervals
        for (LeadInterval ival : _leadIntervals) {
            ival.cancel();
        }
    }

    @Override
    protected void didInit ()
    {
        super.didInit();

        // Runs only once initialized, when _nodeobj exists; publishes ports and the provider so
        // peers can switch players here and call this node.
        ProjectXNodeObject xnobj = (ProjectXNodeObject)_nodeobj;
        xnobj.setServerPorts(ServerConfig.getServerPorts());
        xnobj.setDatagramPorts(ServerConfig.getDatagramPorts());
        // Registering the provider makes the methods of this class reachable by peers through the
        // marshaller kept in the node object.
        xnobj.setProjectXPeerService(_invmgr.registerProvider(this, ProjectXPeerMarshaller.class));
        xnobj.setDconfigOid(_dcfgmgr.getConfigObject().getOid());
        xnobj.setInfo(new NodeInfo(_nodeName));
        xnobj.setStatus(new NodeStatus(_nodeName));
    }

    @Override // documentation inherited
    protected Class<? extends PeerNode> getPeerNodeClass ()
    {
        return ProjectXPeerNode.class;
    }

    @Override // documentation inherited
    protected NodeObject createNodeObject ()
    {
        return new ProjectXNodeObject();
    }

    @Override // documentation inherited
    protected boolean ignoreClient (PresentsSession session)
    {
        // Sessions that are not ProjectX sessions are ignored, since the client info depends on a
        // PlayerObject.
        return super.ignoreClient(session) || !(session instanceof ProjectXSession);
    }

    @Override // documentation inherited
    protected ClientInfo createClientInfo ()
    {
        return new ProjectXClientInfo();
    }

    @Override // documentation inherited
    protected void initClientInfo (PresentsSession client, ClientInfo info)
    {
        super.initClientInfo(client, info);

        // fill in our application-specific bits
        PlayerObject player = (PlayerObject)client.getClientObject();
        ProjectXClientInfo xinfo = (ProjectXClientInfo)info;
        xinfo.visibleName = player.knight;
        xinfo.machineIdent = player.machineIdent;
        xinfo.tokens = player.tokens;
        xinfo.knightId = player.knightId;
        xinfo.energyStamp = player.getEnergyStamp(System.currentTimeMillis());
        xinfo.whereabouts = player.whereabouts;
        xinfo.nodeName = ServerConfig.getServerNode();
    }

    @Override // documentation inherited
    protected void connectedToPeer (PeerNode peer)
    {
        super.connectedToPeer(peer);
        // Each change in peer connections can change which node sorts first, so the lead is
        // recomputed every time.
        updateLeadNode();
    }

    @Override // documentation inherited
    protected void disconnectedFromPeer (PeerNode peer)
    {
        super.disconnectedFromPeer(peer);
        // The node object is cleared before the lead is recomputed, so the departed peer fails the
        // nodeobj check and cannot stay leader.
        peer.nodeobj = null;
        updateLeadNode();
    }

    @Override // documentation inherited
    protected void clientLoggedOn (String nodeName, ClientInfo clinfo)
    {
        ProjectXClientInfo xinfo = (ProjectXClientInfo)clinfo;
        // Boots the duplicate before the knight is mapped to the new node; sessions that are
        // mid-transfer are kept, since a transfer is expected to log them on elsewhere.
        bootDuplicateClient(nodeName, xinfo);
        mapKnight(nodeName, xinfo);
        // A nonzero ticket means the remote client is still waiting, so it joins this node's copy
        // of the queue; the zero passed as old ticket marks an insertion.
        if (xinfo.queueTicket != 0) {
            // add the client to the logon queue
            updateLogonQueue(0, xinfo);
        }
    }

    @Override // documentation inherited
    protected void clientLoggedOff (String nodeName, ClientInfo clinfo)
    {
        super.clientLoggedOff(nodeName, clinfo);
        ProjectXClientInfo xinfo = (ProjectXClientInfo)clinfo;
        unmapKnight(xinfo);

        // remove the client from the logon queue if they were on it
        if (xinfo.queueTicket != 0) {
            updateLogonQueue(xinfo.queueTicket, null);
        }
    }

    @Override // documentation inherited
    protected Name authFromViz (Name vizname)
    {
        // look up the username by the knight's visible name
        ProjectXClientInfo clinfo = _knights.get(vizname);
        return (clinfo == null) ? null : clinfo.username;
    }

    /**
     * Invoked when a party is added to a remote node.
     */
    protected void partyAdded (String nodeName, PartyInfo info)
    {
        LevelPartyHost host = getPartyHost(info);
        if (host != null) {
            host.partyAdded(nodeName, info);
        }
        _adminmgr.getPlaceBrowserObject().addToParties(info.createPartySummary(nodeName));
    }

    /**
     * Invoked when a party is updated on a remote node.
     */
    protected void partyUpdated (String nodeName, PartyInfo oinfo, PartyInfo ninfo)
    {
        LevelPartyHost host = getPartyHost(oinfo);
        if (host != null) {
            host.partyUpdated(nodeName, oinfo, ninfo);
        }
        _adminmgr.getPlaceBrowserObject().updateParties(ninfo.createPartySummary(nodeName));
    }

    /**
     * Invoked when a party is removed from a remote node.
     */
    protected void partyRemoved (String nodeName, PartyInfo info)
    {
        LevelPartyHost host = getPartyHost(info);
        if (host != null) {
            host.partyRemoved(nodeName, info);
        }
        _adminmgr.getPlaceBrowserObject().removeFromParties(
            new PartySummary.Key(nodeName, info.getPartyOid()));
    }

    /**
     * Returns the local party host for the given party, or <code>null</code> for none.
     */
    protected LevelPartyHost getPartyHost (PartyInfo info)
    {
        // A missing gate is logged and null returned, so remote party events for unknown gates
        // still update the place browser.
        LevelPartyHost host = _dungeonmgr.getGate(info.getGateId());
        if (host == null) {
            Log.log.warning("Missing host for party.", "info", info);
        }
        return host;
    }

    /**
     * Checks whether the user identified by <code>info</code> is connected to this node.
     * If so, and the user is not being transferred, that connection is severed.
     *
     * @param nodeName the name of the node on which the client of interest
     * was discovered to be connected.
     */
    protected void bootDuplicateClient (String nodeName, ProjectXClientInfo info)
    {
        PresentsSession session = _clmgr.getClient(info.username);
        // The check for a null client object comes before getLocal, which needs it.
        if (session == null || session.getClientObject() == null) {
            // A session with no client object has nothing to check, so it is left alone.
            return;
        }
        PlayerLocal local = session.getClientObject().getLocal(PlayerLocal.class);
        // Only sessions with no transfer under way are ended; a player leaving through a transfer
        // also shows up as logged on at the target node.
        if (local.transferState == PlayerLocal.TransferState.NONE) {
            Log.log.info("Booting user that has connected on another node",
                "username", info.username, "otherNode", nodeName);
            session.endSession();
        }
    }

    /**
     * Adds a mapping of the client's visible name to the client info.
     */
    protected void mapKnight (String nodeName, ProjectXClientInfo clinfo)
    {
        // if they don't have a visible name, we don't know how to map them
        if (clinfo.visibleName != null) {
            _knights.put(clinfo.visibleName, clinfo);
            // The node name is stored on the info itself, because unmapKnight compares it and the
            // invoke methods send actions to it.
            clinfo.nodeName = nodeName;
        }
    }

    /**
     * Removes the mapping of the client's visible name to the client info, taking care not to
     * remove a mapping from another node.
     */
    protected void unmapKnight (ProjectXClientInfo clinfo)
    {
        // The removal can take out an entry that a newer login on another node has already
        // replaced; if so, that entry is put back so a late logoff from the old node does not
        // erase the current mapping.
        ProjectXClientInfo oinfo = _knights.remove(clinfo.visibleName);
        if (oinfo != null && !oinfo.nodeName.equals(clinfo.nodeName)) {
            _knights.put(oinfo.visibleName, oinfo);
        }
    }

    /**
     * Updates the designated lead node.
     */
    protected void updateLeadNode ()
    {
        // the connected peer whose name comes first alphabetically is the leader
        PeerNode olead = _leadNode;
        // Starts the search from our own name, so a peer becomes leader only if its name sorts
        // before ours; if none does, _leadNode stays null and this node leads.
        String leadName = _nodeName;
        _leadNode = null;

        for (PeerNode node : _peers.values()) {
            String name = node.getNodeName();
            // Peers that are not logged on or have no node object are skipped, so a disconnected
            // node cannot be chosen; disconnectedFromPeer clears nodeobj for this reason.
            if (name.compareTo(leadName) < 0 && node.getClient().isLoggedOn() &&
                    node.nodeobj != null) {
                leadName = name;
                _leadNode = node;
            }
        }

        // if the lead node hasn't changed, we're done
        if (_leadNode == olead) {
            return;
        }

        // schedule or cancel the lead intervals
        for (LeadInterval ival : _leadIntervals) {
            // Every interval is scheduled when this node takes over and cancelled when it gives up
            // the lead, so lead-only work runs on one node at a time.
            if (isLeadNode()) {
                ival.schedule();
            } else {
                ival.cancel();
            }
        }

        // notify the observers
        _leadNodeObservers.apply(new ObserverList.ObserverOp<LeadNodeObserver>() {
            public boolean apply (LeadNodeObserver observer) {
                observer.leadNodeChanged(_leadNode);
                return true;
            }
        });
    }

    /**
     * Updates the logon queue with the specified entry addition/removal.
     */
    protected void updateLogonQueue (final int oticket, PlayerData holder)
    {
        // add the entry in the appropriate place if we're adding a new one; otherwise, remove the
        // entry from its currently registered place
        if (oticket == 0) {
            // A zero old ticket means this is a new entry, so it is inserted in ticket order
            // rather than appended; the binary search used for removal depends on the list staying
            // sorted.
            _logonQueue.insertSorted(holder, QUEUE_TICKET_COMP);

        } else {
            // find the entry holding the old ticket
            int idx = _logonQueue.binarySearch(new Comparable<PlayerData>() {
                public int compareTo (PlayerData info) {
                    // Assumes queue tickets stay far enough apart that the subtraction cannot
                    // overflow; the sign tells the binary search which way to look, e.g. a ticket
                    // of 7 against an entry holding 12 gives -5, so the search moves toward the
                    // front.
                    return (oticket - info.getQueueTicket());
                }
            });
            // A negative index means no entry holds the old ticket, for example when it was
            // already removed on release, so the removal is only logged.
            if (idx >= 0) {
                _logonQueue.remove(idx);
            } else {
                Log.log.warning("Couldn't find ticket holder to remove.", "ticket", oticket);
            }
        }

        // update queue positions
        updateQueuePositions();

        // see if anyone can now be released
        maybeReleaseFromLogonQueue();
    }

    /**
     * Updates the queue positions of the logon queue entries.
     */
    protected void updateQueuePositions ()
    {
        for (int ii = 0, nn = _logonQueue.size(); ii < nn; ii++) {
            PlayerData holder = _logonQueue.get(ii);
            // Only players on this node have a live object to update; entries for remote players
            // are client info records and are skipped.
            if (holder instanceof PlayerObject) {
                PlayerObject player = (PlayerObject)holder;
                int pos = ii + 1;
                // Positions only ever move down here, so a player never sees his place in the
                // queue get worse; for instance a player shown at 5 who is now at index 2 is set
                // to 3.
                if (player.queuePosition > pos) {
                    player.setQueuePosition(pos);
                }
            }
        }
    }

    /**
     * Adds the supplied player to an instance already occupied by the other player.
     */
    protected void joinPlayerInstance (PlayerObject player, PlayerObject oplayer)
        throws InvocationException
    {
        ProjectXSceneRegistry.Instance instance = ProjectXSceneRegistry.getInstance(oplayer);
        PlaceManager plmgr = _plreg.getPlaceManager(oplayer.getPlaceOid());
        String unjoinable = MessageBundle.tcompose("m.friend_unjoinable", oplayer.knight);
        if (instance == null || !(plmgr instanceof ProjectXSceneManager) ||
                !oplayer.whereabouts.isJoinable(
                player, _adminmgr.getServerObject(), System.currentTimeMillis())) {
            throw new InvocationException(unjoinable);
        }
        ProjectXSceneManager scenemgr = (ProjectXSceneManager)plmgr;
        ActorLogic logic = scenemgr.getActorLogic(oplayer.pawnId);
        if (logic == null) {
            throw new InvocationException(unjoinable);
        }
        instance.addPlayer(player);
        _zonereg.moveBody(
            player, instance.getZoneId(), scenemgr.getScene().getId(), logic.getEntityKey());
    }

    /**
     * Adds the supplied player to a currently forming party.
     */
    protected void joinPlayerParty (PlayerObject player, PlayerObject oplayer, LevelParty party)
        throws InvocationException
    {
        // Joining a party the player is already in does nothing.
        if (Party.getParty(player) == party) {
            return;
        }
        if (party.getBootedIds().contains(player.knightId)) {
            throw new InvocationException(MessageBundle.tcompose(
                "m.friend_party_booted", oplayer.knight));
        } else if (!party.isOpen(player)) {
            throw new InvocationException(MessageBundle.tcompose(
                "m.friend_party_full", oplayer.knight));
        }
        // Energy is checked at the current time, since it changes over time.
        if (player.getEnergy(System.currentTimeMillis()) < party.getEnergy()) {
            throw new InvocationException("m.nsf_energy");
        }
        Integer progress = party.checkProgress(player.knightId);
        if (progress != null) {
            throw new InvocationException(MessageBundle.tcompose(
                "m.friend_party_progress", oplayer.knight, progress));
        }

        party.addMember(player, true);
    }

    /**
     * Attempts to move the specified player to another player's location.
     */
    protected void moveToPlayer (PlayerObject player, Name name)
        throws InvocationException
    {
        PlayerObject oplayer = _knightmgr.getPlayer(name);
        if (oplayer == null) {
            throw new InvocationException("m.user_not_online");
        }
        PlaceManager plmgr = _plreg.getPlaceManager(oplayer.getPlaceOid());
        if (!(plmgr instanceof ProjectXSceneManager)) {
            throw new InvocationException("m.player_between_scenes");
        }
        final ProjectXSceneManager scenemgr = (ProjectXSceneManager)plmgr;
        Party party = Party.getParty(player), oparty = Party.getParty(scenemgr);
        // Party and instance membership are made to match the target scene before the move, so the
        // player arrives as a member.
        if (party != oparty) {
            if (party != null) {
                party.removePlayer(player, false);
            }
            if (oparty != null) {
                oparty.addMember(player, false);
            }
        }
        ProjectXSceneRegistry.Instance instance = ProjectXSceneRegistry.getInstance(player),
            oinstance = scenemgr.getInstance();
        if (instance != oinstance) {
            if (instance != null) {
                instance.removePlayer(player);
            }
            if (oinstance != null) {
                oinstance.addPlayer(player);
            }
        }
        final ActorLogic ologic = scenemgr.getActorLogic(oplayer.pawnId);
        // In the same place no scene move is needed; the warp waits for the next tick and the
        // participant returns false so that it runs only once.
        if (player.getPlaceOid() == oplayer.getPlaceOid()) {
            final ActorLogic logic = scenemgr.getActorLogic(player.pawnId);
            if (logic != null && ologic != null) {
                // The result of this call is discarded; the translation actually used is read
                // again when the tick runs.
                ologic.getTranslation();
                // warp to the other player's position on the next tick
                scenemgr.addTickParticipant(new TudeySceneManager.TickParticipant() {
                    public boolean tick (int timestamp) {
                        Vector2f translation = ologic.getTranslation();
                        logic.warp(translation.x, translation.y, ologic.getRotation());
                        return false;
                    }
                });
            }
        } else {
            // If the other player has no actor, the player is moved into the scene without a
            // target entity.
            if (ologic == null) {
                _zonereg.moveBody(player, oplayer.zoneId, scenemgr.getScene().getId());
            } else {
                _zonereg.moveBody(
                    player, oplayer.zoneId, scenemgr.getScene().getId(), ologic.getEntityKey());
            }
        }
    }

    /**
     * Creates a transfer session, if necessary.
     *
     * @param locals if null, do not create a transfer session and call rl.requestCompleted(null).
     */
    protected void maybeCreateTransferSession (PlayerObject player, Object[] locals,
            ResultListener<ProjectXSession> rl)
        throws InvocationException
    {
        // don't allow transfer session creation if we're shutting down
        if (_adminmgr.isShuttingDown()) {
            // New transfer sessions are refused during shutdown, since they could not be finished.
            throw new InvocationException("m.peer_shutting_down");
        }
        // A null locals array means the player is already local, so the listener is called with a
        // null session and maybeDestroyTransferSession then does nothing.
        if (locals == null) {
            rl.requestCompleted(null);
        } else {
            _clmgr.addClient(player, locals, rl);
        }
    }

    /**
     * Disposes of a transfer session if it is non-null.
     */
    protected void maybeDestroyTransferSession (ProjectXSession session)
    {
        // end the session
        if (session != null) {
            session.endTransferSession();
        }
    }

    /**
     * (Part 1) continues the process of subscribing to the guild objects.
     */
    protected void continueSubscribingToGuild (final String nodeName, final int[] remoteOids,
        final ResultListener<DObject[]> listener)
    {
        // The guild object is proxied first and the officer object only after it succeeds; any
        // failure goes to the original listener.
        proxyRemoteObject(nodeName, remoteOids[0],
                new ChainedResultListener<Integer, DObject[]>(listener) {
            public void requestCompleted (Integer result) {
                GuildObject guildobj = (GuildObject)_omgr.getObject(result);
                // The proxy's remoteOid is set to the id on the remote node, so the two objects
                // stay linked.
                guildobj.remoteOid = remoteOids[0];
                finishSubscribingToGuild(nodeName, remoteOids, guildobj, _target);
            }
        });
    }

    /**
     * (Part 2) finishes the process of subscribing to the guild objects.
     */
    protected void finishSubscribingToGuild (final String nodeName, final int[] remoteOids,
        final GuildObject guildobj, final ResultListener<DObject[]> listener)
    {
        proxyRemoteObject(nodeName, remoteOids[1],
                new ChainedResultListener<Integer, DObject[]>(listener) {
            public void requestCompleted (Integer result) {
                OfficerObject officerobj = (OfficerObject)_omgr.getObject(result);
                officerobj.remoteOid = remoteOids[1];
                _target.requestCompleted(new DObject[] { guildobj, officerobj });
            }
        });
    }

    /**
     * Updates the client info in the node object if the client is not in transit.
     */
    protected void maybeUpdateClients (PlayerObject player, ProjectXClientInfo info)
    {
        // Entries are not published while a player is being transferred, so the target node's own
        // entry is not overwritten by a stale copy from here.
        if (player.getLocal(PlayerLocal.class).transferState == PlayerLocal.TransferState.NONE) {
            _nodeobj.updateClients(info);
        }
    }

    /** Listens for changes to the player object. */
    protected class PlayerObjectListener
        implements AttributeChangeListener
    {
        public PlayerObjectListener (PlayerObject player)
        {
            _player = player;
        }

        // documentation inherited from interface AttributeChangeListener
        public void attributeChanged (AttributeChangedEvent event)
        {
            String name = event.getName();
            // A change of knight updates the visible name and id in the published entry, so peers
            // can map the knight; the other attributes change energy, so the energy stamp is
            // recomputed.
            if (name.equals("knight")) {
                ProjectXClientInfo info = (ProjectXClientInfo)_nodeobj.clients.get(_player.username);
                if (info != null) {
                    info.visibleName = (Name)event.getValue();
                    info.knightId = _player.knightId;
                    maybeUpdateClients(_player, info);
                }

            } else if (name.equals("flags") || name.equals("crystal") ||
                    name.equals("playerVaporStamp")) {
                ProjectXClientInfo info = (ProjectXClientInfo)_nodeobj.clients.get(_player.username);
                if (info != null) {
                    info.energyStamp = _player.getEnergyStamp(System.currentTimeMillis());
                    maybeUpdateClients(_player, info);
                }
            }
        }

        /** The player object that we're listening to. */
        protected PlayerObject _player;
    }

    /** The current lead node. */
    protected PeerNode _leadNode;

    /** Contains references to all the lead node observers. */
    protected ObserverList<LeadNodeObserver> _leadNodeObservers = ObserverList.newFastUnsafe();

    /** Maps visible names to client info objects. */
    protected Map<Name, ProjectXClientInfo> _knights = Maps.newHashMap();

    /** The last queue ticket assigned by an unpeered node-- 1 greater will be used. */
    protected int _unpeeredLastQueueTicket;

    /** The last test gate id assigned by an unpeered node-- 1 less will be used. */
    protected int _unpeeredLastTestGateId;

    /** Maps zone instance ids to lists of pending listeners. */
    protected Map<Long, List<InvocationService.ConfirmListener>> _instancePenders =
        Maps.newHashMap();

    /** The logon queue. */
    protected SortableArrayList<PlayerData> _logonQueue = new SortableArrayList<PlayerData>();

    /** Contains registered lead-only intervals. */
    protected List<LeadInterval> _leadIntervals = Lists.newArrayList();

    /** Compares players by queue ticket. */
    protected static final Comparator<PlayerData> QUEUE_TICKET_COMP =
        new Comparator<PlayerData>() {
        public int compare (PlayerData p1, PlayerData p2) {
            // Orders ascending by ticket, so the lowest ticket sits at index 0 and is released
            // first; subtraction is used on the same assumption as the binary search that tickets
            // do not differ by more than an int can hold.
            return p1.getQueueTicket() - p2.getQueueTicket();
        }
    };

    @Inject protected ProjectXClientManager _clmgr;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected DConfigManager _dcfgmgr;
    @Inject protected PlaceRegistry _plreg;
    @Inject protected ProjectXZoneRegistry _zonereg;
    @Inject protected ProjectXSceneRegistry _scenereg;
    @Inject protected KnightManager _knightmgr;
    @Inject protected GuildManager _guildmgr;
    @Inject protected DungeonManager _dungeonmgr;
    @Inject protected ProjectXCoinExchangeManager _exchangemgr;
}
