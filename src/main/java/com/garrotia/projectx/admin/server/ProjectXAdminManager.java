package com.garrotia.projectx.admin.server;

import com.google.common.base.Functions;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.util.ComplainingListener;
import com.samskivert.util.IntListUtil;
import com.samskivert.util.Interval;
import com.samskivert.util.Invoker;
import com.samskivert.util.RandomUtil;
import com.samskivert.util.StringUtil;
import com.garrotia.admin.data.ConfigObject;
import com.garrotia.admin.server.AdminManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.crowd.chat.server.ChatProvider;
import com.garrotia.crowd.chat.server.SpeakProvider;
import com.garrotia.crowd.chat.server.SpeakUtil;
import com.garrotia.crowd.server.PlaceManager;
import com.garrotia.crowd.server.PlaceRegistry;
import com.garrotia.math.Transform2D;
import com.garrotia.math.Vector2f;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.presents.dobj.AccessController;
import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.EventListener;
import com.garrotia.presents.dobj.NamedEvent;
import com.garrotia.presents.dobj.ProxySubscriber;
import com.garrotia.presents.dobj.Subscriber;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.presents.server.PresentsSession;
import com.garrotia.presents.server.RebootManager;
import com.garrotia.presents.server.net.PresentsConnectionManager;
import com.garrotia.presents.util.ConfirmAdapter;
import com.garrotia.presents.util.IgnoreConfirmAdapter;
import com.garrotia.projectx.admin.Log;
import com.garrotia.projectx.admin.data.AdminObject;
import com.garrotia.projectx.admin.data.AnnouncementConfigObject;
import com.garrotia.projectx.admin.data.CostsConfigObject;
import com.garrotia.projectx.admin.data.DebugConfigObject;
import com.garrotia.projectx.admin.data.DungeonConfigObject;
import com.garrotia.projectx.admin.data.ItemPackConfigObject;
import com.garrotia.projectx.admin.data.LotteryConfigObject;
import com.garrotia.projectx.admin.data.NodeInfo;
import com.garrotia.projectx.admin.data.NodeStatus;
import com.garrotia.projectx.admin.data.PlaceBrowserObject;
import com.garrotia.projectx.admin.data.ProjectXAdminMarshaller;
import com.garrotia.projectx.admin.data.PvpConfigObject;
import com.garrotia.projectx.admin.data.ServerConfigObject;
import com.garrotia.projectx.admin.data.StatusObject;
import com.garrotia.projectx.craft.server.CraftManager;
import com.garrotia.projectx.data.PlayerData;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.dungeon.server.DungeonManager;
import com.garrotia.projectx.dungeon.server.LevelSceneManager;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.dungeon.server.logic.TargetActionLogic;
import com.garrotia.projectx.dungeon.server.random.Prefab;
import com.garrotia.projectx.dungeon.server.random.PrefabFilter;
import com.garrotia.projectx.dungeon.server.random.Prefabs;
import com.garrotia.projectx.dungeon.server.random.RandomLevelCreator;
import com.garrotia.projectx.dungeon.server.random.RandomLevelData;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.peer.data.ProjectXNodeObject;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.peer.server.ProjectXPeerProvider;
import com.garrotia.projectx.peer.server.util.ProviderPlayerTransfer;
import com.garrotia.projectx.server.InstancedZoneManager;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ProjectXClientManager;
import com.garrotia.projectx.server.ProjectXRebootManager;
import com.garrotia.projectx.server.ProjectXSceneManager;
import com.garrotia.projectx.server.ProjectXSceneRegistry;
import com.garrotia.projectx.server.ProjectXServer;
import com.garrotia.projectx.server.ProjectXZoneRegistry;
import com.garrotia.projectx.server.ServerConfig;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.projectx.util.Resulting;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.config.EffectConfig;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.util.SceneTicker;
import com.garrotia.tudey.util.PawnAdvancer;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.whirled.data.ScenePlace;
import com.garrotia.whirled.zone.data.ZoneSummary;
import com.yourkit.api.Controller;

import java.util.Arrays;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Handles administrative matters relating to the ProjectX server.
 */
@Singleton
public class ProjectXAdminManager extends AdminManager
    implements AccessController, EventListener, SpeakProvider, ProjectXAdminProvider, ProjectXCodes
{
    /**
     * An action that kicks a player.
     */
    public static class KickAction extends ProjectXPeerManager.KnightAction
    {
        public KickAction (Name name)
        {
            super(name);
        }

        public KickAction ()
        {
        }

        @Override
        protected void execute (PlayerObject player)
        {
            // The player may be on this node without an open session, in which case only a warning
            // is logged.
            PresentsSession session = _clmgr.getClient(player.username);
            if (session != null) {
                session.endSession();
            } else {
                Log.log.warning("Missing session for user.", "username", player.username);
            }
        }

        @Inject protected transient ProjectXClientManager _clmgr;
    }

    /**
     * An action that recharges or drains a player.
     */
    public static class AddVaporAction extends ProjectXPeerManager.KnightAction
    {
        public AddVaporAction (Name name, int amount)
        {
            super(name);
            _amount = amount;
        }

        public AddVaporAction ()
        {
        }

        @Override
        protected void execute (PlayerObject player)
        {
            player.addVapor(System.currentTimeMillis(), _amount);
        }

        protected int _amount;
    }

    /**
     * An action that creates a test gate.
     */
    public static class CreateTestGateAction extends PeerManager.NodeAction
    {
        public CreateTestGateAction (Name creator, int gateId, TudeySceneModel scene)
        {
            _creator = creator;
            _gateId = gateId;
            _scene = scene;
        }

        public CreateTestGateAction (Name creator, int gateId, RandomLevelData data, int depthOffset)
        {
            _creator = creator;
            _gateId = gateId;
            _data = data;
            _depthOffset = depthOffset;
        }

        public CreateTestGateAction ()
        {
        }

        @Override
        public boolean isApplicable (NodeObject nodeobj)
        {
            // applies on every node
            return true;
        }

        @Override
        protected void execute ()
        {
            // register the test scene or random level with the registry
            int sceneId;
            // A test gate carries either a scene model or random level data; the scene path is
            // used when a model is present.
            if (_scene != null) {
                _screg.registerTestScene(_scene);
                sceneId = _scene.sceneId;
            } else {
                sceneId = _screg.registerRandomLevel(_data);
            }

            // create the test gate on our node
            _dungeonmgr.createTestGate(_creator, _gateId, sceneId, _depthOffset);
        }

        protected Name _creator;
        protected int _gateId;
        protected int _depthOffset;
        protected TudeySceneModel _scene;
        protected RandomLevelData _data;

        @Inject protected transient ProjectXSceneRegistry _screg;
        @Inject protected transient DungeonManager _dungeonmgr;
    }

    /**
     * An action that delivers a speak message through the admin channel.
     */
    public static class AdminSpeakAction extends PeerManager.NodeAction
    {
        public AdminSpeakAction (Name speaker, String bundle, String message)
        {
            this(speaker, bundle, message, (byte)0);
        }

        public AdminSpeakAction (Name speaker, String bundle, String message, byte mode)
        {
            _speaker = speaker;
            _bundle = bundle;
            _message = message;
            _mode = mode;
        }

        public AdminSpeakAction ()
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
            SpeakUtil.sendSpeak(_adminmgr.getAdminObject(), _speaker, _bundle, _message, _mode);
        }

        protected Name _speaker;
        protected String _bundle;
        protected String _message;
        protected byte _mode;

        @Inject protected transient ProjectXAdminManager _adminmgr;
    }

    /**
     * An action that broadcasts a message to all local users with the specified language.
     */
    public static class LanguageBroadcastAction extends PeerManager.NodeAction
    {
        public LanguageBroadcastAction (Name speaker, String language, String message)
        {
            _speaker = speaker;
            _language = language;
            _message = message;
        }

        public LanguageBroadcastAction ()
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
            for (PlayerObject plobj : _knightmgr.getPlayers()) {
                // Only players whose login credentials carry the same language receive the
                // message.
                if (plobj.getLocal(PlayerLocal.class).credentials.language.equals(_language)) {
                    // sent in broadcast mode
                    SpeakUtil.sendSpeak(plobj, _speaker, null, _message, (byte)4);
                }
            }
        }

        protected Name _speaker;
        protected String _language;
        protected String _message;

        @Inject protected transient KnightManager _knightmgr;
    }

    /**
     * Creates and initializes our bits.
     */
    @Inject
    public ProjectXAdminManager (InvocationManager invmgr)
    {
        super(invmgr);
        _invmgr = invmgr;
        invmgr.registerProvider(this, ProjectXAdminMarshaller.class, "presents.admin");
    }

    public void init ()
    {
        // register our admin object
        _omgr.registerObject(_adminObj = new AdminObject());
        _adminObj.setSpeakService(_invmgr.registerProvider(this, SpeakMarshaller.class));
        _adminObj.addToNodeInfo(new NodeInfo(getLocalNodeName()));
        _adminObj.setAccessController(this);

        // register our config objects
        _announceConfigObj = registerConfigObject("announce", new AnnouncementConfigObject());
        _serverConfigObj = registerConfigObject("server", new ServerConfigObject());
        _costsConfigObj = registerConfigObject("costs", new CostsConfigObject());
        _dungeonConfigObj = registerConfigObject("dungeon", new DungeonConfigObject());
        _pvpConfigObj = registerConfigObject("pvp", new PvpConfigObject());
        _lotteryConfigObj = registerConfigObject("lottery", new LotteryConfigObject());
        _itemPackConfigObj = registerConfigObject("item_pack", new ItemPackConfigObject());
        _debugConfigObj = registerConfigObject("debug", new DebugConfigObject());

        // register our status object
        _omgr.registerObject(_statusObj = new StatusObject());
        // The all-nodes entry must exist before any node status is merged into it.
        _statusObj.addToNodeStatus(new NodeStatus(ALL_NODES_NAME));
        _statusObj.addToNodeStatus(new NodeStatus(getLocalNodeName()));
        _statusObj.setAccessController(this);

        // configure the place browser object
        _omgr.registerObject(_placeBrowserObj = new PlaceBrowserObject());
        _placeBrowserObj.setAccessController(this);

        // register our server object
        _omgr.registerObject(_serverObj = new ServerObject());
        _serverObj.nodeName = ServerConfig.getServerNode();
        // Seeds the server object with current costs; later changes arrive through eventReceived.
        for (String field : PUBLISHED_COSTS) {
            _serverObj.setAttribute(field, _costsConfigObj.getAttribute(field));
        }

        // start periodically updating our stats
        _omgr.newInterval(new Runnable() {
            public void run () {
                updatePeriodicStats();
            }
        }).schedule(PERIODIC_STATS_INTERVAL, true);

        // start the gap and slowdown simulation intervals if configured
        updateGapSimulationInterval();
        updateSlowdownSimulationInterval();
    }

    /**
     * Returns a reference to the admin object.
     */
    public AdminObject getAdminObject ()
    {
        return _adminObj;
    }

    /**
     * Returns a reference to the announcement config object.
     */
    public AnnouncementConfigObject getAnnouncementConfigObject ()
    {
        return _announceConfigObj;
    }

    /**
     * Returns a reference to the server config object.
     */
    public ServerConfigObject getServerConfigObject ()
    {
        return _serverConfigObj;
    }

    /**
     * Returns a reference to the costs config object.
     */
    public CostsConfigObject getCostsConfigObject ()
    {
        return _costsConfigObj;
    }

    /**
     * Returns a reference to the dungeon config object.
     */
    public DungeonConfigObject getDungeonConfigObject ()
    {
        return _dungeonConfigObj;
    }

    /**
     * Returns a reference to the pvp config object.
     */
    public PvpConfigObject getPvpConfigObject ()
    {
        return _pvpConfigObj;
    }

    /**
     * Returns a reference to the lottery config object.
     */
    public LotteryConfigObject getLotteryConfigObject ()
    {
        return _lotteryConfigObj;
    }

    /**
     * Returns a reference to the item pack config object.
     */
    public ItemPackConfigObject getItemPackConfigObject ()
    {
        return _itemPackConfigObj;
    }

    /**
     * Returns a reference to the debug config object.
     */
    public DebugConfigObject getDebugConfigObject ()
    {
        return _debugConfigObj;
    }

    /**
     * Returns a reference to the server object.
     */
    public ServerObject getServerObject ()
    {
        return _serverObj;
    }

    /**
     * Returns a reference to the status object.
     */
    public StatusObject getStatusObject ()
    {
        return _statusObj;
    }

    /**
     * Returns a reference to the place browser object.
     */
    public PlaceBrowserObject getPlaceBrowserObject ()
    {
        return _placeBrowserObj;
    }

    /**
     * Returns true if the cluster's logged on users have reached its capacity.
     */
    public boolean clusterAtCapacity ()
    {
        // The logged-on count comes from the combined all-nodes entry, so this reflects the whole
        // cluster.
        return getLoggedOnCount() >= getMaxConcurrentUsers();
    }

    /**
     * Returns the number of currently logged on players.
     */
    public int getLoggedOnCount ()
    {
        return _statusObj.nodeStatus.get(ALL_NODES_NAME).logonStats.getCurrent();
    }

    /**
     * Returns the maximum supported number of concurrent users.
     */
    public int getMaxConcurrentUsers ()
    {
        // Capacity grows with node count: 3 nodes at 500 per node allow 1500 users.
        return _peermgr.getNodeCount() * _serverConfigObj.maxPerNode;
    }

    /**
     * Returns true if we intend to shutdown.
     */
    public boolean willShutdown ()
    {
        return (_shutdowner != null);
    }

    /**
     * Returns true if we are shutting down.
     */
    public boolean isShuttingDown ()
    {
        return _shuttingDown;
    }

    /**
     * Called when a node is added to the network.
     */
    public void nodeAdded (NodeInfo info, NodeStatus status)
    {
        _adminObj.addToNodeInfo(info);
        _statusObj.addToNodeStatus(status);
        updateCombinedNodeStatus();
    }

    /**
     * Called when a node is removed from the network.
     */
    public void nodeRemoved (String nodeName)
    {
        _adminObj.removeFromNodeInfo(nodeName);
        _statusObj.removeFromNodeStatus(nodeName);
        updateCombinedNodeStatus();
    }

    /**
     * Called when an updated node info record is received.
     */
    public void nodeInfoUpdated (NodeInfo info)
    {
        _adminObj.updateNodeInfo(info);
    }

    /**
     * Called when we have received an updated node status object.
     */
    public void nodeStatusUpdated (NodeStatus status)
    {
        _statusObj.updateNodeStatus(status);
        updateCombinedNodeStatus();
    }

    /**
     * Called by the peer manager when we add to the logon queue.
     */
    public void noteQueueAddition ()
    {
        NodeStatus status = _statusObj.nodeStatus.get(getLocalNodeName());
        status.queueStats.noteAddition();
        nodeStatusUpdated(status);
        maybePublishNodeStatus(status);
    }

    /**
     * Called by the peer manager when we remove from the logon queue.
     */
    public void noteQueueRemoval (long added, boolean abandoned)
    {
        NodeStatus status = _statusObj.nodeStatus.get(getLocalNodeName());
        status.queueStats.noteRemoval(added, abandoned);
        nodeStatusUpdated(status);
        maybePublishNodeStatus(status);
    }

    /**
     * Called by the peer manager when we are notified of logon.
     */
    public void noteLogon ()
    {
        NodeStatus status = _statusObj.nodeStatus.get(getLocalNodeName());
        status.logonStats.noteAddition();
        nodeStatusUpdated(status);
        maybePublishNodeStatus(status);
    }

    /**
     * Called by the peer manager when we are notified of logoff.
     */
    public void noteLogoff (long loggedOn)
    {
        NodeStatus status = _statusObj.nodeStatus.get(getLocalNodeName());
        status.logonStats.noteRemoval(loggedOn);
        nodeStatusUpdated(status);
        maybePublishNodeStatus(status);
    }

    /**
     * Called from within the peer manager when a party is formed locally.
     */
    public void notePartyFormed ()
    {
        NodeStatus status = _statusObj.nodeStatus.get(getLocalNodeName());
        status.partyStats.noteAddition();
        nodeStatusUpdated(status);
        maybePublishNodeStatus(status);
    }

    /**
     * Called when a party is dissolved locally.
     */
    public void notePartyDissolved (long formed, int floors)
    {
        NodeStatus status = _statusObj.nodeStatus.get(getLocalNodeName());
        status.partyStats.noteRemoval(formed, floors);
        nodeStatusUpdated(status);
        maybePublishNodeStatus(status);
    }

    /**
     * Schedules a server shutdown that executes once the maximum delay has passed, or earlier
     * (after the minimum delay) if the player count has dropped to the specified value.
     */
    public void scheduleShutdown (
            boolean reboot, int minDelay, int maxDelay, int earlyPlayers, String msg)
    {
        final NodeInfo info = _adminObj.nodeInfo.get(getLocalNodeName());

        // create our shutdown interval if necessary
        if (_shutdowner == null) {
            // The interval reads the shared node info record on each run, so rescheduling only
            // rewrites that record and keeps the one existing interval.
            _shutdowner = new Interval(_omgr) {
                @Override
                public void expired () {
                    long now = System.currentTimeMillis();
                    // Shut down at the hard deadline, or earlier once past the minimum time if the
                    // connection count has fallen to the early threshold.
                    if (now >= info.maxShutdownTime ||
                        (now >= info.minShutdownTime &&
                         _clmgr.getConnectionCount() <= info.earlyShutdownPlayers)) {
                        shutdown(info.reboot);
                        return;
                    }
                    // Whole minutes left until the hard deadline, truncated; 150000 ms left gives
                    // 2, so a warning goes out only on the minute matching a RebootManager warning
                    // step.
                    int minutes = (int)(info.maxShutdownTime - now)/60000;
                    if (!IntListUtil.contains(RebootManager.WARNINGS, minutes)) {
                        return;
                    }
                    String msg = MessageBundle.compose(
                        "m.shutdown_warning", MessageBundle.taint(minutes),
                        StringUtil.isBlank(info.shutdownMessage) ? "m.shutdown_message_default" :
                            MessageBundle.taint(info.shutdownMessage));
                    _chatprov.broadcast(null, "projectx", msg, true, false);
                }
            };
            // First check after one second, then every minute, which lines up with the
            // minute-based warning check above.
            _shutdowner.schedule(1000, 60000, true);
        }

        // update the node info record for this server
        long now = System.currentTimeMillis();
        // Delays are given in minutes; the long constants keep the millisecond product from
        // overflowing int.
        info.minShutdownTime = now + (minDelay * 60L * 1000L);
        info.maxShutdownTime = now + (maxDelay * 60L * 1000L);
        info.earlyShutdownPlayers = earlyPlayers;
        info.shutdownMessage = msg;
        info.reboot = reboot;
        nodeInfoUpdated(info);
        maybePublishNodeInfo(info);
    }

    /**
     * Cancels a previously scheduled shutdown.
     */
    public void cancelShutdown ()
    {
        if (_shutdowner != null) {
            _shutdowner.cancel();
            _shutdowner = null;
        }

        NodeInfo info = _adminObj.nodeInfo.get(getLocalNodeName());
        // Only the minimum time is reset here; the other shutdown fields keep their old values.
        info.minShutdownTime = 0L;
        nodeInfoUpdated(info);
        maybePublishNodeInfo(info);
    }

    /**
     * Moves the user with the supplied source name to the given target player.
     */
    public void movePlayer (final PlayerObject player, final Name name,
        final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        final PlayerData data = _peermgr.getKnight(name);
        if (data == null) {
            throw new InvocationException("m.user_not_online");
        }
        // The transfer goes to the node hosting the target player, with the local node as the
        // fallback name.
        new ProviderPlayerTransfer(player, data.getNodeName(ServerConfig.getServerNode()), cl) {
            @Override
            protected void requestTransfer (ProjectXPeerProvider provider, PlayerObject player,
                Object[] locals)
                    throws InvocationException {
                provider.moveToPlayer(null, player, locals, name, this);
            }
        }.invoke(_peermgr);
    }

    // documentation inherited from AccessController
    public boolean allowSubscribe (DObject object, Subscriber<?> subscriber)
    {
        // Only client proxy subscriptions are restricted; server-side subscribers are always
        // allowed.
        if (!(subscriber instanceof ProxySubscriber)) {
            return true;
        }
        Object clobj = ((ProxySubscriber)subscriber).getClientObject();
        if (!(clobj instanceof PlayerObject)) {
            return false;
        }
        PlayerObject plobj = (PlayerObject)clobj;
        // The status and place browser objects are open to support-plus users; every other object
        // guarded here needs admin.
        return (object != _statusObj && object != _placeBrowserObj) ?
            plobj.tokens.isAdmin() : plobj.tokens.isSupportPlus();
    }

    // documentation inherited from AccessController
    public boolean allowDispatch (DObject object, DEvent event)
    {
        Object clobj = _omgr.getObject(event.getSourceOid());
        // Events from non-player sources, such as the server itself, are always allowed;
        // player-sourced events need admin.
        return (!(clobj instanceof PlayerObject) ||
            ((PlayerObject)clobj).tokens.isAdmin());
    }

    // documentation inherited from EventListener
    public void eventReceived (DEvent event)
    {
        if (event instanceof NamedEvent) {
            String name = ((NamedEvent)event).getName();
            // Published costs are mirrored to the server object so clients see changes to them.
            if (PUBLISHED_COSTS.contains(name)) {
                _serverObj.changeAttribute(name, _costsConfigObj.getAttribute(name));

            } else if (name.equals("minGapDelay") || name.equals("maxGapDelay")) {
                updateGapSimulationInterval();

            } else if (name.equals("minSlowdownDelay") || name.equals("maxSlowdownDelay")) {
                updateSlowdownSimulationInterval();
            }
        }
    }

    // from interface SpeakProvider
    public void speak (ClientObject caller, String message, byte mode)
    {
        // we only pay attention to this message if it came from a known admin user
        PlayerObject plobj = (PlayerObject)caller;
        if (!plobj.tokens.isAdmin()) {
            Log.log.warning("Non-admin tried to speak on admin object.", "who", plobj.who(),
                            "message", message, "mode", mode);
            return;
        }

        // deliver it on any local and remote nodes
        _peermgr.invokeNodeAction(new AdminSpeakAction(plobj.knight, null, message));
    }

    // documentation inherited from ProjectXAdminProvider
    public void createItem (ClientObject caller, ConfigReference<?> config, int quantity,
            int expireDays, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // set the expiration if requested
        @SuppressWarnings("unchecked") ConfigReference<ItemConfig> ref =
            (ConfigReference<ItemConfig>)config;
        // Only a positive day count sets an expiry; zero or less leaves the item without one.
        if (expireDays > 0) {
            ref.getArguments().put("_expireDays", expireDays);
        }

        _itemmgr.createItems(plobj, ref, quantity, new IgnoreConfirmAdapter(cl));
    }

    // documentation inherited from ProjectXAdminProvider
    public void spawnActor (ClientObject caller, ConfigReference<?> config,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);

        // find the scene that they're in
        PlaceManager plmgr = _plreg.getPlaceManager(plobj.getPlaceOid());
        if (!(plmgr instanceof TudeySceneManager)) {
            Log.log.warning("User not in scene.", "who", plobj.who(), "what", config);
            throw new InvocationException("m.internal_error");
        }
        TudeySceneManager tsmgr = (TudeySceneManager)plmgr;

        // get their transform, if any
        Vector2f translation = Vector2f.ZERO;
        float rotation = 0f;
        ActorLogic logic = tsmgr.getTarget(plobj);
        if (logic != null) {
            translation = logic.getTranslation();
            rotation = logic.getRotation();
        }

        // spawn the config
        @SuppressWarnings("unchecked") ConfigReference<ActorConfig> ref =
            (ConfigReference<ActorConfig>)config;
        tsmgr.spawnActor(tsmgr.getNextTimestamp(), translation, rotation, ref);
        cl.requestProcessed();
    }

    // documentation inherited from ProjectXAdminProvider
    public void fireEffect (ClientObject caller, ConfigReference<?> config,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureAdmin(plobj);

        // find the scene that they're in
        PlaceManager plmgr = _plreg.getPlaceManager(plobj.getPlaceOid());
        if (!(plmgr instanceof TudeySceneManager)) {
            Log.log.warning("User not in scene.", "who", plobj.who(), "what", config);
            throw new InvocationException("m.internal_error");
        }
        TudeySceneManager tsmgr = (TudeySceneManager)plmgr;

        // get their transform, if any
        Vector2f translation = Vector2f.ZERO;
        float rotation = 0f;
        ActorLogic target = tsmgr.getTarget(plobj);
        if (target != null) {
            translation = target.getTranslation();
            rotation = target.getRotation();
        }

        // spawn the config
        @SuppressWarnings("unchecked") ConfigReference<EffectConfig> ref =
            (ConfigReference<EffectConfig>)config;
        tsmgr.fireEffect(tsmgr.getNextTimestamp(), target, translation, rotation, ref);
        cl.requestProcessed();
    }

    // documentation inherited from ProjectXAdminProvider
    public void testScene (ClientObject caller, final TudeySceneModel scene,
        final InvocationService.ResultListener rl)
            throws InvocationException
    {
        final PlayerObject player = (PlayerObject)caller;
        ensureAdmin(player);
        ensureSelected(player);

        // get a test gate id and create the gate
        _peermgr.getTestGateId(null, new InvocationService.ResultListener() {
            public void requestProcessed (Object result) {
                // do nothing if the player logs off
                if (!player.isActive()) {
                    return;
                }

                // assign a scene id derived from the gate id
                int gateId = (Integer)result;
                // Test scene ids count down from 2147450880 by gate id, so gate 5 gets scene
                // 2147450875; this keeps them in a high band apart from ordinary scene ids as long
                // as gate ids stay below that value.
                scene.sceneId = 2147450880 - gateId;
                // The model is changed in place after the caller sent it, so it is invalidated
                // before being shipped to every node in the gate action.
                scene.invalidate();

                // create the gate
                _peermgr.invokeNodeAction(new CreateTestGateAction(player.knight, gateId, scene));

                // return the scene id and join the gate's party
                rl.requestProcessed(scene.sceneId);
                _dungeonmgr.getGate(gateId).joinParty(
                    player, 0, true, true,
                    new ComplainingListener<Boolean>(
                        Log.log, "Failed to join test gate party.", "who", player));
            }

            public void requestFailed (String cause) {
                Log.log.warning("Failed to get test gate id.", "who", player.who(),
                    "cause", cause);
            }
        });
    }

    // documentation inherited from ProjectXAdminProvider
    public void getPrefabInfo (ClientObject caller, final InvocationService.ResultListener rl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // collect the map from level proto to fabset and the set of all used fabsets
        final Map<String, String> protoToFabset = Maps.newHashMap();
        final Set<String> fabsets = Sets.newHashSet();
        for (Map.Entry<String, RandomLevelData> entry :
                _dungeonmgr.getRandomLevelData().entrySet()) {
            String fabset = entry.getValue().get(RandomLevelData.fabset);
            fabsets.add(fabset);
            protoToFabset.put(entry.getKey(), fabset);
        }

        // get the global info from the creator
        _randomLevelCreator.getPrefabInfo(new Resulting<Prefabs.GlobalInfo>(rl) {
            @Override
            public void requestCompleted (Prefabs.GlobalInfo info) {
                boolean dev = DeploymentConfig.isDevDeployment();
                Map<String, List<String>> fabsetInfo = Maps.newHashMap();
                // Dev prefab lists are only built on dev deployments; elsewhere an empty map is
                // sent.
                Map<String, List<String>> devsetInfo = dev ? Maps.<String, List<String>>newHashMap() :
                    Collections.<String, List<String>>emptyMap();
                for (String fabset : fabsets) {
                    Prefabs.Fabset fabs = info.fabsets.get(fabset);
                    // Fabsets that the creator does not know about are returned with empty lists.
                    if (fabs == null) {
                        fabsetInfo.put(fabset, Collections.<String>emptyList());
                        if (dev) {
                            devsetInfo.put(fabset, Collections.<String>emptyList());
                        }
                        continue;
                    }
                    Iterable<Prefab> allFabs = fabs.allFabs();
                    if (dev) {
                        Iterable<Prefab> devFabs = Iterables.filter(allFabs, PrefabFilter.IS_DEV);
                        devsetInfo.put(fabset, Lists.newArrayList(Iterables.transform(
                            devFabs, Functions.toStringFunction())));
                        // On dev deployments dev prefabs are listed apart and removed from the
                        // main list.
                        allFabs = Iterables.filter(allFabs, Predicates.not(PrefabFilter.IS_DEV));
                    }
                    fabsetInfo.put(fabset, Lists.newArrayList(Iterables.transform(
                        allFabs, Functions.toStringFunction())));
                }
                rl.requestProcessed(
                    Arrays.<Object>asList(protoToFabset, fabsetInfo, devsetInfo));
            }
        });
    }

    // documentation inherited from ProjectXAdminProvider
    public void testPrefab (ClientObject caller, String proto, String fab, final int depth,
        final InvocationService.ConfirmListener cl)
            throws InvocationException
    {
        final PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // clone the level data with an override for the prefab
        final RandomLevelData clone = (RandomLevelData)_dungeonmgr.getRandomLevelData(proto).copy(
            RandomLevelData.createMutable());
        clone.set(RandomLevelData.testPrefab, fab);

        // get a test gate id and create the gate
        _peermgr.getTestGateId(null, new Resulting<Integer>("getTestGateId", cl) {
            @Override
            public void requestCompleted (Integer gateId) {
                // do nothing if the player logs off
                if (!plobj.isActive()) {
                    return;
                }
                _peermgr.invokeNodeAction(
                    new CreateTestGateAction(plobj.knight, gateId, clone, depth));

                // join the gate's party
                cl.requestProcessed();
                _dungeonmgr.getGate(gateId).joinParty(
                    plobj, 0, true, true, new Resulting<Boolean>("testgate", Log.log,
                        "who", plobj));
            }
        });
    }

    // documentation inherited from ProjectXAdminProvider
    public void gc (ClientObject caller, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        ensureAdmin((PlayerObject)caller);

        // run garbage collection and finalization
        System.gc();
        System.runFinalization();
        cl.requestProcessed();
    }

    // documentation inherited from ProjectXAdminProvider
    public void scheduleReboot (
        ClientObject caller, int delay, String msg, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureAdmin(plobj);
        ensureSelected(plobj);
        _rebootmgr.scheduleReboot(plobj, delay, msg, false);
        cl.requestProcessed();
    }

    // documentation inherited from ProjectXAdminProvider
    public void schedulePeerShutdown (
        ClientObject caller, String nodeName, boolean reboot, int minDelay, int maxDelay,
        int earlyPlayers, String msg, InvocationService.ConfirmListener cl)
            throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureAdmin(plobj);
        _peermgr.requireProjectXPeerProvider(nodeName).scheduleShutdown(
            null, reboot, minDelay, maxDelay, earlyPlayers, msg, cl);
    }

    // documentation inherited from ProjectXAdminProvider
    public void cancelPeerShutdown (ClientObject caller, String nodeName,
        InvocationService.ConfirmListener cl)
            throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureAdmin(plobj);
        _peermgr.requireProjectXPeerProvider(nodeName).cancelShutdown(null, cl);
    }

    // documentation inherited from ProjectXAdminProvider
    public void moveToPlayer (ClientObject caller, final Name name,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // nothing to do if the target is the caller
        if (plobj.knight.equals(name)) {
            cl.requestProcessed();
            return;
        }

        // otherwise, find them and initiate a move to their server
        movePlayer(plobj, name, cl);
    }

    // documentation inherited from ProjectXAdminProvider
    public void moveToZone (ClientObject caller, final String partialName,
        final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        final PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // resolve the matching zones on the invoker and pick one at random
        _invoker.postUnit(new Invoker.Unit("moveToZone") {
            @Override
            public boolean invoke () {
                List<ZoneSummary> zones = _zonereg.resolveZones(partialName);
                // An empty match list gives no summary, which the result handler reports as no
                // such zone.
                _summary = zones.isEmpty() ? null : RandomUtil.pickRandom(zones);
                return true;
            }
            @Override
            public void handleResult () {
                if (_summary == null) {
                    cl.requestFailed("m.no_such_zone");
                } else {
                    // Enters the zone at its first listed scene.
                    _zonereg.moveBody(plobj, _summary.zoneId, _summary.scenes[0].sceneId);
                    cl.requestProcessed();
                }
            }
            protected ZoneSummary _summary;
        });
    }

    // documentation inherited from ProjectXAdminProvider
    public void moveToScene (ClientObject caller, String partialName, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);
        List<Integer> sceneIds = _screg.getScenes(partialName);
        if (sceneIds.isEmpty()) {
            cl.requestFailed("m.no_such_scene");
        } else {
            _screg.moveBody(plobj, RandomUtil.pickRandom(sceneIds));
            cl.requestProcessed();
        }
    }

    // documentation inherited from ProjectXAdminProvider
    public void moveToSceneInstance (
        ClientObject caller, final int zoneId, final int instanceId, final int sceneId,
        InvocationService.ConfirmListener listener)
            throws InvocationException
    {
        final PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // get the manager in question; if non-instanced, complain
        Object zmgr = _zonereg.getZoneManager(zoneId);
        if (!(zmgr instanceof InstancedZoneManager)) {
            Log.log.warning("Got zone move request for non-instanced zone.",
                    "who", plobj.who(), "zoneId", zoneId);
            throw new InvocationException("m.internal_error");
        }

        // wrap the listener in order to move the player
        IgnoreConfirmAdapter<Boolean> rl = new IgnoreConfirmAdapter<Boolean>(listener) {
            @Override
            public void requestCompleted (Boolean result) {
                // On failure the request is marked as having no response rather than being
                // answered.
                if (result) {
                    _zonereg.moveBody(plobj, zoneId, sceneId, null);
                    super.requestCompleted(result);
                } else {
                    InvocationMarshaller.setNoResponse(_listener);
                }
            }
        };

        // then try to add the player to the instance
        boolean result = ((InstancedZoneManager)zmgr).addToInstance(
                plobj, zoneId, instanceId, sceneId, null, true, rl);
        // A false return means no instance was accepted, reported as no such zone.
        if (!result) {
            throw new InvocationException("m.no_such_zone");
        }
    }

    // documentation inherited from ProjectXAdminProvider
    public void moveToParty (ClientObject caller, String nodeName, final int partyOid,
        final boolean watch, InvocationService.ConfirmListener listener)
            throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);
        new ProviderPlayerTransfer(plobj, nodeName, listener) {
            @Override
            protected void requestTransfer (
                    ProjectXPeerProvider provider, PlayerObject player, Object[] locals)
                        throws InvocationException {
                provider.addToParty(null, player, locals, partyOid, true, watch, this);
            }
        }.invoke(_peermgr);
    }

    // documentation inherited from ProjectXAdminProvider
    public void setFlag (ClientObject caller, int flag, boolean value,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);
        _knightmgr.setFlag(plobj, flag, value, new ConfirmAdapter(cl));
    }

    // documentation inherited from ProjectXAdminProvider
    public void setProgressFlag (ClientObject caller, int flag, boolean value,
        InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);
        _knightmgr.setProgressFlag(plobj, flag, value, new ConfirmAdapter(cl));
    }

    // documentation inherited from ProjectXAdminProvider
    public void grantCrowns (ClientObject caller, int number, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);
        _knightmgr.grantCrowns(plobj, number);
        cl.requestProcessed();
    }

    // documentation inherited from ProjectXAdminProvider
    public void kickPlayer (ClientObject caller, Name name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // look up the player and kick them
        if (!_peermgr.invokeKnightAction(name, new KickAction(name))) {
            throw new InvocationException("m.user_not_online");
        } else {
            cl.requestProcessed();
        }
    }

    // documentation inherited from ProjectXAdminProvider
    public void summonPlayer (ClientObject caller, Name name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // nothing to do if the target is the caller
        if (plobj.knight.equals(name)) {
            cl.requestProcessed();
            return;
        }

        // otherwise, initiate a move to our server
        _peermgr.requireProjectXPeerProvider(name).summonPlayer(null, name, plobj.knight, cl);
    }

    // documentation inherited from ProjectXAdminProvider
    public void rechargePlayer (ClientObject caller, Name name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);

        // support can only recharge themselves
        if (!plobj.knight.equals(name)) {
            ensureAdmin(plobj);
        }

        // look up the player and recharge them
        if (!_peermgr.invokeKnightAction(name, new AddVaporAction(name, 100))) {
            throw new InvocationException("m.user_not_online");
        } else {
            cl.requestProcessed();
        }
    }

    // documentation inherited from ProjectXAdminProvider
    public void drainPlayer (ClientObject caller, Name name, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);

        // support can only drain themselves
        if (!plobj.knight.equals(name)) {
            ensureAdmin(plobj);
        }

        // look up the player and drain them
        if (!_peermgr.invokeKnightAction(name, new AddVaporAction(name, -100))) {
            throw new InvocationException("m.user_not_online");
        } else {
            cl.requestProcessed();
        }
    }

    // documentation inherited from ProjectXAdminProvider
    public void setLevel (ClientObject caller, int slot, int level, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        _itemmgr.setLevel(plobj, slot, level, new ConfirmAdapter(cl));
    }

    // documentation inherited from ProjectXAdminProvider
    public void setHeat (ClientObject caller, int slot, int heat, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        _itemmgr.setHeat(plobj, slot, heat, new ConfirmAdapter(cl));
    }

    // documentation inherited from ProjectXAdminProvider
    public void clearVariants (ClientObject caller, int slot, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        _itemmgr.clearVariants(plobj, slot, new ConfirmAdapter(cl));
    }

    // documentation inherited from ProjectXAdminProvider
    public void addVariant (
        ClientObject caller, int slot, String variant, InvocationService.ConfirmListener cl)
            throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        _itemmgr.addVariant(plobj, slot, variant, new ConfirmAdapter(cl));
    }

    // documentation inherited from ProjectXAdminProvider
    public void registerRecipe (ClientObject caller, String recipe, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        _craftmgr.registerRecipe(plobj, recipe, new IgnoreConfirmAdapter(cl));
    }

    // documentation inherited from ProjectXAdminProvider
    public void craftRecipe (ClientObject caller, String recipe, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        _craftmgr.craftRecipe(plobj, recipe, new IgnoreConfirmAdapter(cl));
    }

    // documentation inherited from ProjectXAdminProvider
    public void setDepth (ClientObject caller, int depth, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        Party party = Party.getParty(plobj);
        if (party != null) {
            party.setDepth(depth);
            cl.requestProcessed();
        } else {
            throw new InvocationException("m.internal_error");
        }
    }

    // documentation inherited from ProjectXAdminProvider
    public void setLevelTokens (ClientObject caller, int type, int tokens, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // The token type must be a valid index; the array bounds are checked here.
        if (type < plobj.levelTokens.length) {
            plobj.setLevelTokensAt(tokens, type);
            cl.requestProcessed();
        } else {
            throw new InvocationException("m.internal_error");
        }
    }

    // documentation inherited from ProjectXAdminProvider
    public void languageBroadcast (
            ClientObject caller, String language, String message,
            InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // deliver it on any local and remote nodes
        _peermgr.invokeNodeAction(new LanguageBroadcastAction(
            plobj.getVisibleName(), language, message));

        cl.requestProcessed();
    }

    // documentation inherited from ProjectXAdminProvider
    public void peerBroadcast (
        ClientObject caller, String message, InvocationService.ConfirmListener cl)
            throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // have our peers broadcast in our stead
        _chatprov.broadcast(plobj.knight, null, message, true, false);

        cl.requestProcessed();
    }

    // from interface ProjectXAdminProvider
    public void giveItemPack (
        ClientObject caller, String pack, Name knight, InvocationService.ConfirmListener cl)
            throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureSupport(plobj);
        ensureSelected(plobj);

        // look up the knight if not this one
        if (!plobj.knight.equals(knight)) {
            // Only players on this node are found; a target elsewhere fails.
            plobj = _knightmgr.getPlayer(knight);
            if (plobj == null) {
                throw new InvocationException("m.internal_error");
            }
        }

        _itemmgr.giveItemPack(plobj, pack, new ConfirmAdapter(cl));
    }

    // documentation inherited from ProjectXAdminProvider
    public void handleDebugCommand (ClientObject caller, String line,
        InvocationService.ResultListener rl)
            throws InvocationException
    {
        PlayerObject plobj = (PlayerObject)caller;
        ensureAdmin(plobj);

        // split the line up into command and optional argument
        String command = line, args = line;
        // With no space the whole line becomes both the command and the argument.
        int idx = line.indexOf(' ');
        if (idx != -1) {
            command = line.substring(0, idx);
            args = line.substring(idx + 1);
        }

        // respond according to command
        String result = null;
        if (command.equals("toggle_gap_profiling")) {
            result = toggleGapProfiling(plobj);
        } else if (command.equals("dump_unit_profiles")) {
            _omgr.dumpUnitProfiles();
        } else if (command.equals("clear_unit_profiles")) {
            _omgr.clearUnitProfiles();
        } else if (command.equals("set_unit_prof_interval")) {
            try {
                _omgr.setUnitProfInterval(Integer.parseInt(args));
            } catch (NumberFormatException e) {
                result = "Invalid interval " + args;
            }
        } else if (command.equals("toggle_tick_prof")) {
            boolean enable = !TudeySceneManager.isTickProfEnabled();
            TudeySceneManager.setTickProfEnabled(enable);
            result = "Tick profiling " + (enable ? "enabled." : "disabled.");
        } else if (command.equals("dump_tick_profiles")) {
            TudeySceneManager.dumpTickProfiles();
        } else if (command.equals("clear_tick_profiles")) {
            TudeySceneManager.clearTickProfiles();
        } else if (command.equals("set_tick_prof_interval")) {
            try {
                TudeySceneManager.setTickProfInterval(Integer.parseInt(args));
            } catch (NumberFormatException e) {
                result = "Invalid interval " + args;
            }
        } else if (command.equals("toggle_longest_path_prof")) {
            boolean enable = !TargetActionLogic.PathAttack.longestPathProf;
            TargetActionLogic.PathAttack.longestPathProf = enable;
            result = "Longest path profiling " + (enable ? "enabled." : "disabled.");
        } else if (command.equals("set_max_target_path")) {
            try {
                TargetActionLogic.PathAttack.maxTargetPathLength = Float.parseFloat(args);
            } catch (NumberFormatException e) {
                result = "Invalid path length " + args;
            }
        } else if (command.equals("clear_longest_paths")) {
            TargetActionLogic.PathAttack.clearLongestPaths();
        } else if (command.equals("dump_longest_paths")) {
            TargetActionLogic.PathAttack.dumpLongestPaths();
        } else if (command.equals("toggle_input_translation")) {
            boolean enable = !PawnAdvancer.acceptInputTranslation;
            PawnAdvancer.acceptInputTranslation = enable;
            result = "Input translation " + (enable ? "enabled." : "disabled.");
        } else {
            result = "Unrecognized command.";
        }
        // A null result is sent when a command has nothing to report.
        rl.requestProcessed(result);
    }

    /**
     * Toggles server-side gap profiling, which captures CPU snapshots when ticks are late.
     */
    protected String toggleGapProfiling (PlayerObject plobj)
        throws InvocationException
    {
        // Acts as a toggle: a live interval means profiling is on, so this call turns it off.
        if (_gapProfilingInterval != null) {
            stopCPUProfiling();
            _gapProfilingInterval.cancel();
            _gapProfilingInterval = null;
            return "Gap profiling disabled.";
        }
        // The profiler controller is created once and kept for later toggles; creation fails when
        // no profiler agent is attached.
        if (_profiler == null) {
            try {
                _profiler = new Controller();
            } catch (Exception e) {
                Log.log.warning("YourKit profiler not attached.", "who", plobj.who(), e);
                throw new InvocationException("m.internal_error");
            }
        }
        startCPUProfiling();
        _gapProfilingInterval = _omgr.newInterval(new Runnable() {
            public void run () {
                // if the gap is at least 4 times the target tick interval, capture a snapshot
                int delay = (1000 / _serverConfigObj.baseTicksPerSecond);
                long now = System.currentTimeMillis(), elapsed = now - _last;
                _last = now;
                // A snapshot is taken when the wall time since the last run is at least four tick
                // periods; at 10 ticks per second the period is 100 ms, so a gap of 400 ms or more
                // is captured.
                if (elapsed >= delay*4) {
                    try {
                        String path = _profiler.captureCPUSnapshot(true);
                        Log.log.info("Recorded CPU snapshot for tick gap.",
                            "elapsed", elapsed, "path", path);
                    } catch (Exception e) {
                        Log.log.warning("Failed to capture CPU snapshot.", e);
                    }
                }

                // schedule the next tick
                _gapProfilingInterval.schedule(delay, false);
            }

            // Starts at creation time so the first measured gap is the delay before the first run.
            protected long _last = System.currentTimeMillis();
        });
        _gapProfilingInterval.schedule(1000 / _serverConfigObj.baseTicksPerSecond, false);
        return "Gap profiling enabled.";
    }

    /**
     * Convenience method to start CPU profiling with the proper mode and filter.
     */
    protected void startCPUProfiling ()
    {
        try {
            // Profiling mode 4 with a newline-separated list of package patterns for the platform
            // classes.
            _profiler.startCPUProfiling(4L, "com.sun.*\njava.*\njavax.*\nsun.*\njrockit.*");
        } catch (Exception e) {
            Log.log.warning("Failed to start CPU profiling.", e);
        }
    }

    /**
     * Convenience method to stop CPU profiling and suppress exceptions.
     */
    protected void stopCPUProfiling ()
    {
        try {
            _profiler.stopCPUProfiling();
        } catch (Exception e) { }
    }

    /**
     * Helper function to create and register a config object.
     */
    protected <T extends ConfigObject> T registerConfigObject (String name, T cfgobj)
    {
        _registry.registerObject(
            "projectx." + name, "/com/garrotia/projectx/admin/" + name, _omgr.registerObject(cfgobj));
        cfgobj.setAccessController(this);
        cfgobj.addListener(this);
        return cfgobj;
    }

    /** Convenience method to get the name of the local node (or {@code local} if this is a
     * single server instance. */
    protected String getLocalNodeName ()
    {
        String name = ServerConfig.getServerNode();
        // With no node name configured this is a single server, named local.
        return (name == null) ? "local" : name;
    }

    /**
     * Updates our periodically updated stats.
     */
    protected void updatePeriodicStats ()
    {
        NodeStatus status = _statusObj.nodeStatus.get(getLocalNodeName());
        status.connStats = _connmgr.getStats();
        Runtime runtime = Runtime.getRuntime();
        // Memory figures are kept in kilobytes.
        status.freeMemory = (int)(runtime.freeMemory() / 1024L);
        status.totalMemory = (int)(runtime.totalMemory() / 1024L);
        status.maxMemory = (int)(runtime.maxMemory() / 1024L);
        List<SceneTicker> tickers = _screg.getBaseTickers();
        status.baseTickers = tickers.size();
        status.totalBaseTickInterval = getTotalTickInterval(tickers);
        tickers = _screg.getDungeonTickers();
        status.dungeonTickers = tickers.size();
        status.totalDungeonTickInterval = getTotalTickInterval(tickers);
        // Scene and actor counters are zeroed before being summed again from the current place
        // managers.
        status.dungeonScenes = 0;
        status.baseScenes = 0;
        status.dungeonActors = 0;
        status.baseActors = 0;
        status.dungeonTickParticipants = 0;
        status.baseTickParticipants = 0;
        for (Iterator<PlaceManager> it = _plreg.enumeratePlaceManagers(); it.hasNext(); ) {
            PlaceManager plmgr = it.next();
            if (plmgr instanceof LevelSceneManager) {
                LevelSceneManager scmgr = (LevelSceneManager)plmgr;
                status.dungeonScenes++;
                status.dungeonActors += scmgr.getActorCount();
                status.dungeonTickParticipants += scmgr.getTickParticipantCount();
            } else if (plmgr instanceof ProjectXSceneManager) {
                ProjectXSceneManager scmgr = (ProjectXSceneManager)plmgr;
                status.baseScenes++;
                status.baseActors += scmgr.getActorCount();
                status.baseTickParticipants += scmgr.getTickParticipantCount();
            }
        }
        status.load = _peermgr.getLocalLoad();
        status.uptime = System.currentTimeMillis() - _started;

        nodeStatusUpdated(status);
        maybePublishNodeStatus(status);
    }

    /**
     * Sums and returns the total ticking interval (for computing the actual frequency to display
     * to the admins) for the specified tickers.
     */
    protected int getTotalTickInterval (List<SceneTicker> tickers)
    {
        int total = 0;
        for (int ii = 0, nn = tickers.size(); ii < nn; ii++) {
            total += tickers.get(ii).getActualInterval();
        }
        return total;
    }

    /**
     * Updates the "all nodes" node status object by summing all existing record.
     */
    protected void updateCombinedNodeStatus ()
    {
        // The combined entry is rebuilt from scratch by summing every per-node record except
        // itself.
        NodeStatus status = _statusObj.nodeStatus.get(ALL_NODES_NAME);
        status.reset();
        for (NodeStatus ostatus : _statusObj.nodeStatus) {
            if (ostatus == status) {
                continue;
            }
            status.merge(ostatus);
        }
        _statusObj.updateNodeStatus(status);
        // Capacity may have changed, so the logon queue is given a chance to admit waiting users.
        _peermgr.maybeReleaseFromLogonQueue();
    }

    /**
     * Publishes the specified info object to our node object if the server is a peer.
     */
    protected void maybePublishNodeInfo (NodeInfo info)
    {
        // A null node object means this server is not running as a peer, so nothing is published.
        NodeObject nodeobj = _peermgr.getNodeObject();
        if (nodeobj != null) {
            ((ProjectXNodeObject)nodeobj).setInfo(info);
        }
    }

    /**
     * Publishes the specified status object to our node object if the server is a peer.
     */
    protected void maybePublishNodeStatus (NodeStatus status)
    {
        // A null node object means this server is not running as a peer, so nothing is published.
        NodeObject nodeobj = _peermgr.getNodeObject();
        if (nodeobj != null) {
            ((ProjectXNodeObject)nodeobj).setStatus(status);
        }
    }

    /**
     * Updates or cancels the interval that simulates occasional long gaps between scheduled
     * invocations.
     */
    protected void updateGapSimulationInterval ()
    {
        if (_gapSimulationInterval != null) {
            _gapSimulationInterval.cancel();
            _gapSimulationInterval = null;
        }
        // A maximum gap delay of zero turns the simulation off; any running interval was already
        // cancelled above.
        if (_debugConfigObj.maxGapDelay == 0) {
            return;
        }
        _gapSimulationInterval = _omgr.newInterval(new Runnable() {
            public void run () {
                try {
                    // Sleeping on the object manager's thread blocks all dispatch there, which is
                    // the gap being simulated.
                    Thread.sleep(getRandomBetween(_debugConfigObj.minGapDuration,
                        _debugConfigObj.maxGapDuration));
                } catch (InterruptedException e) {
                    Log.log.warning("Interrupted while simulating gap.", e);
                }
                _gapSimulationInterval.schedule(getRandomBetween(_debugConfigObj.minGapDelay,
                    _debugConfigObj.maxGapDelay));
            }
        });
        _gapSimulationInterval.schedule(getRandomBetween(
            _debugConfigObj.minGapDelay, _debugConfigObj.maxGapDelay));
    }

    /**
     * Updates or cancels the interval that simulates occasional slowdown intervals.
     */
    protected void updateSlowdownSimulationInterval ()
    {
        if (_slowdownSimulationInterval != null) {
            _slowdownSimulationInterval.cancel();
            _slowdownSimulationInterval = null;
        }
        // A maximum slowdown delay of zero turns the simulation off; any running interval was
        // already cancelled above.
        if (_debugConfigObj.maxSlowdownDelay == 0) {
            return;
        }
        _slowdownSimulationInterval = _omgr.newInterval(new Runnable() {
            public void run () {
                // if _remaining not set, this is a request to start a new slowdown interval
                long now = System.currentTimeMillis();
                // A remaining time of zero or less means no slowdown is running, so a new one
                // starts with a random total duration.
                if (_remaining <= 0) {
                    _remaining = getRandomBetween(_debugConfigObj.minSlowdownDuration,
                        _debugConfigObj.maxSlowdownDuration);

                // if in process of slowing down, decrement remaining time and schedule next
                } else {
                    long elapsed = now - _last;
                    // Once the slowdown's time is used up, the loop waits a random delay before
                    // the next slowdown and does not sleep this turn.
                    if ((_remaining -= elapsed) <= 0) {
                        _slowdownSimulationInterval.schedule(getRandomBetween(
                            _debugConfigObj.minSlowdownDelay, _debugConfigObj.maxSlowdownDelay));
                        return;
                    }
                }

                // sleep a random interval
                _last = now;
                try {
                    Thread.sleep(getRandomBetween(
                        _debugConfigObj.minSlowdownAmount, _debugConfigObj.maxSlowdownAmount));
                } catch (InterruptedException e) {
                    Log.log.warning("Interrupted while simulating slowdown.", e);
                }

                // schedule next iteration of slowdown loop
                _slowdownSimulationInterval.schedule(1000 /
                    _serverConfigObj.baseTicksPerSecond);
            }

            protected long _last, _remaining;
        });
        _slowdownSimulationInterval.schedule(getRandomBetween(
            _debugConfigObj.minSlowdownDelay, _debugConfigObj.maxSlowdownDelay));
    }

    /**
     * Ensures that the supplied player is an admin.
     */
    protected void ensureAdmin (PlayerObject plobj)
        throws InvocationException
    {
        if (!plobj.tokens.isAdmin()) {
            Log.log.warning("Non-admin tried to access admin services.", "who", plobj.who());
            throw new InvocationException("m.access_denied");
        }
    }

    /**
     * Ensures that the supplied player is support plus.
     */
    protected void ensureSupport (PlayerObject plobj)
        throws InvocationException
    {
        if (!plobj.tokens.isSupportPlus()) {
            Log.log.warning("Non-support tried to access support services.", "who", plobj.who());
            throw new InvocationException("m.access_denied");
        }
    }

    /**
     * Ensures that the supplied player has selected a knight.
     */
    protected void ensureSelected (PlayerObject plobj)
        throws InvocationException
    {
        // A knight id of zero means no knight has been selected yet.
        if (plobj.knightId == 0) {
            Log.log.warning("User has yet to select a knight.", "who", plobj.who());
            throw new InvocationException("m.internal_error");
        }
    }

    /**
     * Shuts the server down.
     */
    protected void shutdown (boolean reboot)
    {
        _shuttingDown = true;
        _chatprov.broadcast(null, "projectx", "m.shutting_down", true, false);

        // now, actually shutdown
        _server.setExitStatus((reboot ? 0 : 1));
        new Interval(_omgr) {
            @Override
            public void expired () {
                kickPlayers();
            }
        }.schedule(1000L);
    }

    /**
     * Kicks players off of the server.
     */
    protected void kickPlayers ()
    {
        // dissolve any parties
        for (Party party : Iterables.toArray(_dungeonmgr.getParties(), Party.class)) {
            party.dissolve();
        }

        // move all of the online users in zones out of their occupied zone and back into the
        // same scene at their current transform
        for (ClientObject clobj : _clmgr.clientObjects()) {
            if (!(clobj instanceof PlayerObject)) {
                continue;
            }
            PlayerObject plobj = (PlayerObject)clobj;
            // Players in a zone are taken out and put back in the same scene and place so they are
            // not left inside a zone that is going away.
            if (plobj.zoneId > 0) {
                // prepare to be moved
                int zoneId = plobj.zoneId;
                int sceneId = ScenePlace.getSceneId(plobj);
                Transform2D transform = getPawnTransform(plobj);

                // first leave any occupied zone, then move
                _zonereg.leaveOccupiedZone(plobj);
                _zonereg.moveBody(plobj, zoneId, sceneId, transform);
            }
        }

        // then set up an interval to actually shut down the server (to give them a chance to
        // log off, etc.)
        new Interval(_omgr) {
            @Override
            public void expired () {
                _server.queueShutdown();
            }
        }.schedule(30 * 1000L);
    }

    /**
     * Returns the transformation of the given player's pawn relative to its current scene, if
     * any, otherwise null.
     */
    protected Transform2D getPawnTransform (PlayerObject plobj)
    {
        // A pawn id of zero or less means no pawn, so there is no transform.
        if (plobj.pawnId <= 0) {
            return null;
        }
        PlaceManager plmgr = _plreg.getPlaceManager(plobj.getPlaceOid());
        return (plmgr instanceof TudeySceneManager) ?
            ((TudeySceneManager)plmgr).getActorLogic(plobj.pawnId).getTransform() : null;
    }

    /**
     * Returns a random value between the given values, inclusive, which may be in either order.
     */
    protected static int getRandomBetween (int v1, int v2)
    {
        // RandomUtil.getInRange excludes its upper bound, so one is added to make both ends
        // inclusive; arguments 5 and 2 give a value from 2 to 5.
        return (v1 < v2) ? RandomUtil.getInRange(v1, v2 + 1) : RandomUtil.getInRange(v2, v1 + 1);
    }

    /** Our invocation manager. */
    protected InvocationManager _invmgr;

    /** contains administrative information shared with peers */
    protected AdminObject _adminObj;

    /** Contains configuration information for server announcements. */
    protected AnnouncementConfigObject _announceConfigObj;

    /** Contains configuration information. */
    protected ServerConfigObject _serverConfigObj;

    /** Contains configurable costs. */
    protected CostsConfigObject _costsConfigObj;

    /** Contains configuration information for dungeon manager. */
    protected DungeonConfigObject _dungeonConfigObj;

    /** Contains pvp configuration. */
    protected PvpConfigObject _pvpConfigObj;

    /** Contains lottery configuration. */
    protected LotteryConfigObject _lotteryConfigObj;

    /** Contains item pack configuration. */
    protected ItemPackConfigObject _itemPackConfigObj;

    /** Contains debugging configuration. */
    protected DebugConfigObject _debugConfigObj;

    /** The server object. */
    protected ServerObject _serverObj;

    /** A record of the status of nodes across the network. */
    protected StatusObject _statusObj;

    /** Handles node-wide place (scene/level/etc.) browsing. */
    protected PlaceBrowserObject _placeBrowserObj;

    /** Checks for and warns of a scheduled shutdown. */
    protected Interval _shutdowner;

    /** Whether or not we are shutting down. */
    protected volatile boolean _shuttingDown;

    /** Reference to profiler if gap profiling enabled. */
    protected Controller _profiler;

    /** The interval that watches for tick gaps when gap profiling is enabled. */
    protected Interval _gapProfilingInterval;

    /** The interval that simulates gaps when enabled. */
    protected Interval _gapSimulationInterval;

    /** The interval that simulates slowdown when enabled. */
    protected Interval _slowdownSimulationInterval;

    /** The time at which we were instantiated. */
    protected long _started = System.currentTimeMillis();

    /** The server. */
    @Inject protected ProjectXServer _server;

    /** The distributed object manager in play. */
    @Inject protected PresentsDObjectMgr _omgr;

    /** The main invoker. */
    @Inject @MainInvoker protected Invoker _invoker;

    /** Handles socket-level connections. */
    @Inject protected PresentsConnectionManager _connmgr;

    /** Manages client connections. */
    @Inject protected ProjectXClientManager _clmgr;

    /** Handles cluster services. */
    @Inject protected ProjectXPeerManager _peermgr;

    /** Handles chat. */
    @Inject protected ChatProvider _chatprov;

    /** Manages places. */
    @Inject protected PlaceRegistry _plreg;

    /** Manages the registration and loading of scenes. */
    @Inject protected ProjectXSceneRegistry _screg;

    /** Manages the creation and entry of configurable (persistent) world zones. */
    @Inject protected ProjectXZoneRegistry _zonereg;

    /** Manages the players who have authenticated on this server. */
    @Inject protected KnightManager _knightmgr;

    /** Handles item management. */
    @Inject protected ItemManager _itemmgr;

    /** Handles dungeons. */
    @Inject protected DungeonManager _dungeonmgr;

    /** Manages server reboots. */
    @Inject protected ProjectXRebootManager _rebootmgr;

    /** Manages crafting. */
    @Inject protected CraftManager _craftmgr;

    /** Handles dungeon random level generation. */
    @Inject protected RandomLevelCreator _randomLevelCreator;

    /** The costs to copy to {@link ServerObject}. */
    protected static final Set<String> PUBLISHED_COSTS = ImmutableSet.of(
        "coinExchangeFee", "guildFormationCrowns", "guildFormationEnergy", "elevatorCosts",
        "cheapElevatorCosts", "gateSegmentCosts", "baseMineralDepositCost",
        "deeperMineralDepositCost", "gateSubsidyFeePercent", "mailFee", "mailAttachFee");

    /** The name of the "all nodes" entry. */
    protected static final String ALL_NODES_NAME = "(all)";

    /** The period at which we update our "periodic" stats. */
    protected static final long PERIODIC_STATS_INTERVAL = 30 * 1000L;
}
