/*
 * Boots and runs the game server: a Guice module binds the server, its database repositories,
 * authenticator, registries and managers to project implementations, then main builds an injector,
 * fetches the server singleton, calls init and run, and exits with the status last stored by
 * setExitStatus. init prepares the main database repositories before the superclass starts,
 * optionally registers with Steam and polls its callbacks, installs a session factory, starts a
 * watcher on the code jar for auto-restart, and then initializes the managers in a fixed order.
 * Shutdown releases the persistence context, event logger and Steam in invokerDidShutdown.
 */
package com.garrotia.projectx.server;

import com.google.inject.Guice;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.google.inject.name.Names;
import com.google.inject.util.Providers;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.jdbc.ConnectionProvider;
import com.samskivert.jdbc.StaticConnectionProvider;
import com.samskivert.util.AuditLogger;
import com.samskivert.util.Interval;
import com.garrotia.admin.server.AdminManager;
import com.garrotia.admin.server.ConfigRegistry;
import com.garrotia.admin.server.ExportDatabaseConfigRegistry;
import com.garrotia.admin.server.PeeredExportDatabaseConfigRegistry;
import com.garrotia.config.dist.server.DConfigManager;
import com.garrotia.crowd.chat.server.ChatProvider;
import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.crowd.server.BodyLocator;
import com.garrotia.froth.SteamGameServer;
import com.garrotia.nio.conman.ServerSocketChannelAcceptor;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.net.AuthRequest;
import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.presents.server.Authenticator;
import com.garrotia.presents.server.ClientManager;
import com.garrotia.presents.server.ClientResolver;
import com.garrotia.presents.server.PresentsSession;
import com.garrotia.presents.server.RebootManager;
import com.garrotia.presents.server.ReportManager;
import com.garrotia.presents.server.SessionFactory;
import com.garrotia.presents.server.SignalReceiver;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.server.CommandServer;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.billing.server.BillingManager;
import com.garrotia.projectx.board.server.BoardManager;
import com.garrotia.projectx.building.guildhall.server.GuildhallManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.dungeon.server.DungeonManager;
import com.garrotia.projectx.exchange.server.ProjectXCoinExchangeManager;
import com.garrotia.projectx.guild.server.GuildManager;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.lottery.server.LotteryManager;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.pvp.server.PvpManager;
import com.garrotia.projectx.reward.server.RewardManager;
import com.garrotia.projectx.server.ooo.OOOInvitationManager;
import com.garrotia.projectx.server.persist.MachIdentRepository;
import com.garrotia.projectx.server.persist.PlayerRepository;
import com.garrotia.projectx.server.persist.ProjectXSceneRepository;
import com.garrotia.projectx.slink.server.SlinkManager;
import com.garrotia.projectx.social.server.SocialManager;
import com.garrotia.projectx.town.server.TownManager;
import com.garrotia.projectx.tx.server.TransactionManager;
import com.garrotia.projectx.uplink.server.UplinkManager;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.sega.SegaPass;
import com.garrotia.slink.server.SlinkRegistry;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.server.TudeySceneRegistry;
import com.garrotia.tudey.server.TudeyServer;
import com.garrotia.tudey.server.TudeyZoneRegistry;
import com.garrotia.underwire.server.SupportManager;
import com.garrotia.user.depot.AccountActionRepository;
import com.garrotia.user.depot.DepotUserRepository;
import com.garrotia.user.depot.ExternalAuthRepository;
import com.garrotia.util.Name;
import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.server.SceneRegistry;
import com.garrotia.whirled.server.persist.SceneRepository;

import java.io.File;
import java.io.IOException;
import java.nio.channels.ServerSocketChannel;
import java.util.Properties;
import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * The main entry point and general organizer of all promethean server activity.
 */
@Singleton
public class ProjectXServer extends TudeyServer
    implements ProjectXCodes
{
    /** The exit status code for a shutdown. */
    public static final int SHUTDOWN_EXIT_STATUS = 1;

    /** Set to true when the server starts running. */
    public static boolean isServerRunning;

    /** Configures dependencies needed by the Promethean server services. */
    public static class ProjectXModule extends TudeyModule
    {
        @Override
        protected void configure ()
        {
            // The parent bindings are installed first; the next binding then points the base
            // server type at this class, so anything injecting TudeyServer receives this
            // singleton.
            super.configure();
            bind(TudeyServer.class).to(ProjectXServer.class);
            
            // set up the persistence context
            ConnectionProvider conprov = new StaticConnectionProvider(ServerConfig.getJDBCConfig());
            bind(ConnectionProvider.class).toInstance(conprov);
            // One stats object is shared by all three persistence contexts built below, so
            // statistics from the user, main and action databases accumulate in the same place.
            ExtendedDepotStats dstats = new ExtendedDepotStats();
            // The user database context backs both the user and external-auth repositories, which
            // are built here as fixed instances rather than created by the injector.
            PersistenceContext userdbCtx = createPersistenceContext("userdb", conprov, dstats);
            bind(DepotUserRepository.class).toInstance(new DepotUserRepository(userdbCtx));
            bind(ExternalAuthRepository.class).toInstance(new ExternalAuthRepository(userdbCtx));
            // The unqualified PersistenceContext binding is the main database; it is what the
            // _pctx field receives and what init initializes and invokerDidShutdown closes.
            bind(PersistenceContext.class).toInstance(
                createPersistenceContext("projectxdb", conprov, dstats));
            bind(AccountActionRepository.class).toInstance(new AccountActionRepository(
                createPersistenceContext("actiondb", conprov, dstats)));

            // support peering/remote secondaries
            bind(PeerManager.class).to(ProjectXPeerManager.class);
            // Authenticator resolves to ProjectXAuthenticator, which is in turn bound to whatever
            // class the server config names, so the concrete authenticator is picked from
            // configuration at startup.
            bind(Authenticator.class).to(ProjectXAuthenticator.class);

            // use the configured authenticator implementation
            bind(ProjectXAuthenticator.class).to(ServerConfig.getAuthenticator());

            bind(AdminManager.class).to(ProjectXAdminManager.class);
            // A null server node selects the plain export-database registry; any configured node
            // selects the peered variant.
            bind(ConfigRegistry.class).to(ServerConfig.getServerNode() == null ?
                ExportDatabaseConfigRegistry.class : PeeredExportDatabaseConfigRegistry.class);
            
            // use our own customized client manager
            bind(ClientManager.class).to(ProjectXClientManager.class);
            
            bind(RebootManager.class).to(ProjectXRebootManager.class);
            bind(SignalReceiver.class).to(ProfileReceiver.class);
            
            bind(BodyLocator.class).to(KnightLocator.class);
            bind(SceneRepository.class).to(ProjectXSceneRepository.class);
            bind(TudeySceneRegistry.class).to(ProjectXSceneRegistry.class);
            bind(TudeyZoneRegistry.class).to(ProjectXZoneRegistry.class);
            
            bind(SupportManager.class).to(ProjectXSupportManager.class);
            // Place configs are read straight off the scene model, so every model passed to this
            // factory must be a TudeySceneModel or the cast throws ClassCastException.
            bind(SceneRegistry.ConfigFactory.class).toInstance(
                new SceneRegistry.ConfigFactory() {
                    public PlaceConfig createPlaceConfig (SceneModel model) {
                        return ((TudeySceneModel)model).getPlaceConfig();
                    }
                });
            // Server config supplies the Properties that components inject under the slink name.
            bind(Properties.class).annotatedWith(Names.named("com.garrotia.slink")).toInstance(
                    ServerConfig.getSlinkConfig());
            
            String segaEndpoint = ServerConfig.getSegaPassEndpoint();
            // With no endpoint configured, the pass client is bound to a provider yielding null,
            // so anything injecting it has to cope with null; otherwise a single instance is built
            // for the endpoint.
            if (segaEndpoint == null) {
                bind(SegaPass.class).toProvider(Providers.of(null));
            } else {
                bind(SegaPass.class).toInstance(new SegaPass(segaEndpoint));                
            }
            
            // The pulse manager's own module is installed so its bindings join this injector.
            install(new ProjectXPulseManager.Module());
            
            // Supplies the value 10 for the named networking select-loop time setting.
            bind(Integer.class).annotatedWith(Names.named("presents.net.selectLoopTime"))
                .toInstance(10);
            
            // dispatch presents invoker operations on a pool of three threads
            bind(Executor.class).annotatedWith(Names.named("PresentsExecutor::Executor"))
                .toInstance(Executors.newFixedThreadPool(3));
        }
        
        /**
         * Builds the context as an anonymous subclass so the shared stats object can be assigned
         * to its protected _stats field; the parameter is final so that anonymous class can
         * capture it.
         */
        protected PersistenceContext createPersistenceContext (
            String ident, ConnectionProvider conprov, final ExtendedDepotStats stats)
        {
            // The instance initializer runs after the superclass constructor, so the stats
            // assigned here replace whatever the constructor set.
            return new PersistenceContext(ident, conprov, null) {
                { _stats = stats; }
            };
        }
    }

    /**
     * Entry point for the Promethean server.
     */
    public static void main (String[] args)
    {
        // stream enum values by ordinal
        System.setProperty("com.garrotia.io.enumPolicy", "ORDINAL");

        // Set before the injector is built, so the flag is already true even if initialization
        // then fails and the process exits.
        isServerRunning = true;
        try {            
            // Creating the injector runs configure, which builds the connection provider and
            // repositories; an exception there is caught below.
            Injector injector = Guice.createInjector(new ProjectXModule());
            ProjectXServer server = injector.getInstance(ProjectXServer.class);
            // init has to complete before run starts the server loop.
            server.init(injector);
            server.run();
            // run returns once the server stops; the exit code is the value last passed to
            // setExitStatus, or 0 if it was never called.
            System.exit(server._exitStatus);
            
        } catch (Exception e) {
            Log.log.warning("Server initialization failed.", e);
            // Any exception from injection, init or run ends the process with status -1.
            System.exit(-1);
        }
    }

    /**
     * Creates an audit logger writing to a file in the log directory, named after the given name
     * and this server's port offset.
     */
    public static AuditLogger createAuditLogger (String name)
    {
        // The port offset is written one-based: with offset 0 and the name "audit", the file is
        // audit_1.log in the log directory under the server root.
        return new AuditLogger(_logdir, name + "_" + (ServerConfig.getPortOffset() + 1) + ".log");
    }
    
    /**
     * Sets the status code that we'll supply on exiting.
     */
    public void setExitStatus (int status)
    {
        // main reads this value after run returns and passes it to System.exit.
        _exitStatus = status;
    }
    
    // documentation inherited
    @Override
    public void init (Injector injector)
        throws Exception
    {
        // Repositories on the main database context are initialized before the superclass init
        // runs.
        _pctx.initializeRepositories(true);

        super.init(injector);
                
        // Registers with Steam as an authentication-mode server on all addresses using the port
        // constants at the end of the class and the deployment version; if init returns false,
        // nothing further is done with Steam and no polling starts.
        if (SteamGameServer.init(
                INADDR_ANY,
                STEAM_AUTH_PORT,
                STEAM_SERVER_PORT,
                STEAM_SPECTATOR_PORT,
                STEAM_MASTER_SERVER_UPDATER_PORT,
                SteamGameServer.ServerMode.AUTHENTICATION,
                "Spiral Knights",
                String.valueOf(DeploymentConfig.getVersion()))) {
            Log.log.info("Steam server initialized.");
            // A repeating interval on the object manager pumps Steam callbacks every 200
            // milliseconds.
            _omgr.newInterval(new Runnable() {
                public void run () {
                    SteamGameServer.runCallbacks();
                }
            }).schedule(200, true);
        }
        
        // set the private key used by the connection manager
        _conmgr.setPrivateKey(ServerConfig.getPrivateKey());
        
        // we override the default session factory with our own
        _clmgr.setDefaultSessionFactory(new SessionFactory() {
            // Every client, whatever its auth request or username, gets the project session and
            // client resolver classes.
            @Override
            public Class<? extends PresentsSession> getSessionClass (AuthRequest areq) {
                return ProjectXSession.class;
            }
            @Override
            public Class<? extends ClientResolver> getClientResolverClass (Name username) {
                return ProjectXClientResolver.class;
            }
        });
        
        // initialize our auto-restart checker
        if (ServerConfig.getAutoRestart()) {
            // Records the jar's modification time once as the baseline; File.lastModified returns
            // 0 when the file does not exist.
            _codeModified = new File(
                ServerConfig.getServerRoot(), "dist/projectx-code.jar").lastModified();
            // Repeats every AUTO_RESTART_CHECK_INTERVAL, 30 seconds, through the object manager.
            new Interval(_omgr) {
                @Override
                public void expired () {
                    checkAutoRestart();
                }
            }.schedule(AUTO_RESTART_CHECK_INTERVAL, true);
        }

        // initialize the managers
        _peermgr.init();
        // The managers are initialized after the superclass and the peer manager; the scene
        // registry is cast because the module binds it to the project subclass.
        _adminmgr.init();
        _pulsemgr.init();
        ((ProjectXSceneRegistry)_scenereg).init();
        _socialmgr.init();
        _guildmgr.init();
        _townmgr.init();
        _guildhallmgr.init();
        _dungeonmgr.init();
        _coinexmgr.init();
        // The PvP manager is the only one here that receives the injector.
        _pvpmgr.init(injector);
        _uplinkmgr.init();
        _lotterymgr.init();
        _supportmgr.init();
        _rewardmgr.init();
        _knightmgr.init();
        
        Log.log.info("Project X server v" + DeploymentConfig.getVersion() + " initialized.");
    }
    
    // documentation inherited
    @Override
    protected ServerSocketChannelAcceptor createSocketAcceptor ()
    {
        // Listens on the configured host and TCP ports, adding address reuse to each server
        // socket.
        return new ServerSocketChannelAcceptor(getBindHostname(), getListenPorts(), _conmgr) {

            @Override
            protected void configureSocket (ServerSocketChannel ssocket)
                throws IOException
            {
                super.configureSocket(ssocket);
                // SO_REUSEADDR lets the socket bind while an earlier connection on the same port
                // lingers in TIME_WAIT, as after a quick restart.
                ssocket.socket().setReuseAddress(true);

            }
        };
    }

    @Override // from TudeyServer
    protected String getBindHostname ()
    {
        String hostname = ServerConfig.getServerHost();
        // Binds to the server host only when it equals the public host; otherwise null is returned
        // and the acceptor's handling of a null hostname applies.
        return (hostname.equals(ServerConfig.getPublicHost())) ? hostname : null;
    }

    @Override // from TudeyServer
    protected String getDatagramHostname ()
    {
        // Datagrams always use the server host, unlike the TCP bind address above.
        return ServerConfig.getServerHost();
    }

    @Override // from TudeyServer
    protected int[] getListenPorts ()
    {
        return ServerConfig.getServerPorts();
    }

    @Override // from TudeyServer
    protected int[] getDatagramPorts ()
    {
        return ServerConfig.getDatagramPorts();
    }

    @Override
    protected void invokerDidShutdown ()
    {
        // After the invoker stops, the main database context and event logger are closed; Steam is
        // shut down only if its earlier init succeeded.
        super.invokerDidShutdown();
        _pctx.shutdown();
        _evlog.shutdown();
        
        if (SteamGameServer.isInitialized())
            SteamGameServer.shutdown();
    }

    /**
     * Checks whether the projectx-code.jar file has been updated, and if so sets the server in a
     * postponed shutdown mode that will cause it to terminate when all players log off or
     * immediately if no players are online.
     */
    protected void checkAutoRestart ()
    {
        // if the code has been updated, propose a shutdown
        long lastModified = new File(
            ServerConfig.getServerRoot(), "dist/projectx-code.jar").lastModified();
        // Only a jar newer than the startup baseline acts; since the check repeats, a pending
        // update logs and broadcasts again every 30 seconds until the player count reaches zero.
        if (lastModified > _codeModified) {
            // Starts from the connection count and subtracts each client object that is not a
            // PlayerObject: 5 connections with 2 non-player clients gives 3 players.
            int players = _clmgr.getConnectionCount();
            
            // exclude non-player clients from the count
            if (players > 0) {
                for (ClientObject clobj : _clmgr.clientObjects()) {
                    if (!(clobj instanceof PlayerObject)) {
                        players--;
                    }
                }
            }
            
            if (players == 0) {
                Log.log.info("Shutting down due to code update.");
                // With no players online, the lifecycle shutdown starts at once.
                _lifecycle.shutdown();
    
            } else {
                // Otherwise the reboot message key is broadcast through chat and the remaining
                // player count is logged.
                _chatprov.broadcast(null, "projectx", "m.reboot_desired", true, false);
                Log.log.info("Waiting for players to log off before shutting down " +
                    "[players=" + players + "].");
            }
        }
    }

    /** Handles profiling signals on the server. */
    protected static class ProfileReceiver
        implements SignalReceiver
    {
        /**
         * This class is the module's SignalReceiver binding; each received signal logs a profile
         * report from this manager.
         */
        @Inject protected ReportManager _repmgr;

        // documentation inherited from interface
        public void received ()
        {
            Log.log.info(_repmgr.generateReport("profile"));
        }
    }

    /**
     * Main database context from the module's unqualified binding.
     */
    @Inject protected PersistenceContext _pctx;
    @Inject protected ConfigRegistry _cfgreg;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected RebootManager _rebootmgr;
    @Inject protected ChatProvider _chatprov;
    @Inject protected ProjectXEventLogger _evlog;
    @Inject protected ProjectXPulseManager _pulsemgr;
    @Inject protected AccountActionManager _actionmgr;
    @Inject protected EventLogManager _evlogmgr;
    @Inject protected DConfigManager _dcfgmgr;
    @Inject protected KnightManager _knightmgr;
    @Inject protected ProjectXSupportManager _supportmgr;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected CommandServer _cmdserver;
    @Inject protected SocialManager _socialmgr;
    @Inject protected UplinkManager _uplinkmgr;
    @Inject protected GuildManager _guildmgr;
    @Inject protected GuildhallManager _guildhallmgr;
    @Inject protected ItemManager _itemmgr;
    @Inject protected TownManager _townmgr;
    @Inject protected DungeonManager _dungeonmgr;
    @Inject protected BoardManager _boardmgr;
    @Inject protected ProjectXCoinExchangeManager _coinexmgr;
    @Inject protected OOOInvitationManager _invmgr;
    @Inject protected PvpManager _pvpmgr;
    @Inject protected LotteryManager _lotterymgr;
    @Inject protected BillingManager _billingmgr;
    @Inject protected RewardManager _rewardmgr;
    @Inject protected PlayerRepository _playrepo;
    @Inject protected MachIdentRepository _identrepo;
    
    @Inject protected SlinkRegistry _slinkRegistry;
    @Inject protected SlinkManager _slinkmgr;
    
    @Inject protected TransactionManager _transactionmgr;

    /** Our log directory. */
    protected static File _logdir = new File(ServerConfig.getServerRoot(), "log");

    /** The status code to return when the JVM exits. */
    protected int _exitStatus;

    /** The modification time of the code jar file when the server started. */
    protected long _codeModified;

    /** How often we check to see if the code jar file has been updated. */
    protected static final long AUTO_RESTART_CHECK_INTERVAL = 30 * 1000L;
    
    /**
     * Zero is the IPv4 any-address, so the Steam registration is not tied to one interface.
     */
    protected static final int INADDR_ANY = 0x00000000;

    /**
     * Ports handed to Steam init; the spectator port is passed as 0.
     */
    protected static final short STEAM_AUTH_PORT = 8766;
    protected static final short STEAM_SERVER_PORT = 27015;
    protected static final short STEAM_SPECTATOR_PORT = 0;
    protected static final short STEAM_MASTER_SERVER_UPDATER_PORT = 27016;
}
