package com.garrotia.projectx.server;

import com.google.common.base.Predicate;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.samskivert.util.Interval;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.config.dist.server.DConfigManager;
import com.garrotia.crowd.data.TokenRing;
import com.garrotia.crowd.server.CrowdSession;
import com.garrotia.froth.SteamGameServer;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.net.AuthRequest;
import com.garrotia.presents.net.BootstrapData;
import com.garrotia.presents.server.PresentsObjectAccess;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.config.Persistence;
import com.garrotia.projectx.data.CatalogPurchase;
import com.garrotia.projectx.data.Memory;
import com.garrotia.projectx.data.Objective;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.exchange.server.ProjectXCoinExchangeManager;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.server.persist.ItemRepository;
import com.garrotia.projectx.pvp.server.PvpManager;
import com.garrotia.projectx.server.persist.KnightRepository;
import com.garrotia.projectx.server.persist.MachIdentRepository;
import com.garrotia.projectx.server.persist.PlayerRepository;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.projectx.social.server.SocialManager;

import java.util.List;
import java.util.Map;

/**
 * Handles server-side management for a session with a player.
 */
public class ProjectXSession extends CrowdSession
{
    /**
     * Contains the data returned from authentication.
     */
    public static class AuthData
    {
        /** The id of the player's permanent record. */
        public final int userId;

        /** The token ring to apply to the player's occupant info. */
        public final TokenRing tokens;

        public AuthData (int userId, TokenRing tokens)
        {
            this.userId = userId;
            this.tokens = tokens;
        }
    }

    /**
     * Returns the time (as reported by {@link System#currentTimeMillis}) at which this session
     * logged on to the game server.
     */
    public long getLogonStamp ()
    {
        return _logonStamp;
    }

    /**
     * Notes the time at which this session logged on.
     */
    public void didLogon ()
    {
        // set up logon time
        _logonStamp = System.currentTimeMillis();
    }

    /**
     * Starts a session for a client that was transferred from another server.
     */
    public void startSession (PlayerObject player, Object[] locals, ResultListener<Void> rl)
    {
        for (Object local : locals) {
            // Each restored local is keyed by its own runtime class, so a later lookup by
            // PlayerLocal.class finds it only if the object passed in is exactly a PlayerLocal
            // rather than a subclass.
            @SuppressWarnings("unchecked") Class<Object> clazz = (Class<Object>)local.getClass();
            player.setLocal(clazz, local);
        }

        // clear out fields that should be recreated
        player.receivers = DSet.newDSet();
        // Location, zone, party and guild references belonged to the previous server and are reset
        // to empty here, so they can be rebuilt on this one.
        player.location = null;
        player.pawnId = 0;
        player.officerOid = 0;
        player.guildOid = 0;
        player.zoneId = 0;
        player.instanceId = 0;
        player.zoneTradeOid = 0;
        player.zoneGeneralOid = 0;
        player.partyOid = 0;
        player.sceneDialog = null;
        player.whereabouts = Whereabouts.NOWHERE;

        // filter out transient items
        player.items = new DSet<Item>(Iterables.filter(player.items, new Predicate<Item>() {
            // Transient items are dropped before the object is registered, so they never reach
            // this server or its database saves.
            public boolean apply (Item item) {
                return !item.isTransient();
            }
        }));

        // replace invalid (negative) equipment ids with zero
        for (int ii = 0; ii < player.equipment.length; ii++) {
            // A negative id is treated as invalid and stored as zero; performDatabaseSaves later
            // clones this array into the knight record.
            if (player.equipment[ii] < 0L) {
                player.equipment[ii] = 0L;
            }
        }

        // keep only the memories and objectives with knight or session persistence
        player.memories = new DSet<Memory>(Iterables.filter(player.memories, new Predicate<Memory>() {
            public boolean apply (Memory memory) {
                // Memories with any other persistence are discarded at transfer; only those scoped
                // to the knight or the session carry over.
                return (memory.persistence == Persistence.KNIGHT) || (memory.persistence == Persistence.SESSION);
            }
        }));
        player.objectives = new DSet<Objective>(Iterables.filter(player.objectives, new Predicate<Objective>() {
            public boolean apply (Objective objective) {
                return (objective.persistence == Persistence.KNIGHT) || (objective.persistence == Persistence.SESSION);
            }
        }));

        // register and reference the object
        _omgr.registerObject(player);
        // The object is registered with the object manager before it is referenced and handed to
        // the client manager, so it already has an oid when resolution is reported.
        player.reference();

        // perform the equivalent of PresentsSession.clientObjectDidResolve()
        _clmgr.clientResolved(player.username, player);
        _clobj = player;
        _authname = player.username;

        // prepare the authentication request
        _areq = new AuthRequest(player.getLocal(PlayerLocal.class).credentials, null, null);

        // clear the connection
        setConnection(null);

        // update our session timestamp
        _sessionStamp = System.currentTimeMillis();

        // set up the appropriate access controller and update the occupant status
        player.setAccessController(PresentsObjectAccess.CLIENT);
        // The occupant status is set only after the access controller, so the status change
        // happens on an object that already uses client access rules.
        _bodyman.updateOccupantStatus(player, (byte)2);

        // notify the client manager that the session has started
        ((ProjectXClientManager)_clmgr).clientSessionDidStart(this);

        // start the database flusher at the appropriate interval
        long interval = player.getLocal(PlayerLocal.class).lastFlush + DATABASE_FLUSH_INTERVAL -
            System.currentTimeMillis();
        (_flusher = createFlusher()).schedule(Math.max(60 * 1000L, interval), DATABASE_FLUSH_INTERVAL);

        // finally reactivate the knight
        if (player.knight != null) {
            // The listener is completed either by the knight manager or directly here, so it is
            // notified exactly once on this path.
            _knightmgr.reactivateKnight(player, rl);
        } else {
            rl.requestCompleted(null);
        }
    }

    /**
     * Ends a session to a client that was transferred to another server.
     */
    public void endTransferSession ()
    {
        // record that we were transferred, to keep us from saving our state later
        _clobj.getLocal(PlayerLocal.class).transferState = PlayerLocal.TransferState.COMPLETE;

        // end the session
        endSession();
    }

    /**
     * Called before the client has been reactivated on another server.
     */
    public void willBeReactivated ()
    {
        // reset the connection
        setConnection(null);
    }

    @Override // from PresentsSession
    public void shutdown ()
    {
        super.shutdown();

        // end the session on record
        recordEndedSession();
    }

    @Override // from PresentsSession
    protected BootstrapData createBootstrapData ()
    {
        return new ProjectXBootstrapData();
    }

    @Override // from PresentsSession
    protected void sessionConnectionClosed ()
    {
        super.sessionConnectionClosed();

        // if authed through Steam, end the Steam session
        ProjectXCredentials creds = (ProjectXCredentials)getCredentials();
        // A non-null ticket means the login went through Steam; only then is there a Steam auth
        // session to end.
        if (creds.ticket != null) {
            SteamGameServer.endAuthSession(creds.getSteamId());
        }
    }

    @Override // from PresentsSession
    protected void populateBootstrapData (BootstrapData data)
    {
        super.populateBootstrapData(data);

        // send information about the server
        ProjectXBootstrapData pbd = (ProjectXBootstrapData)data;
        pbd.hostname = ServerConfig.getPublicHost();
        pbd.ports = ServerConfig.getServerPorts();
        pbd.datagramPorts = ServerConfig.getDatagramPorts();
        pbd.dconfigOid = _dcfgmgr.getConfigObject().getOid();
        pbd.serverOid = _adminmgr.getServerObject().getOid();
        pbd.exchangeOid = _coinexmgr.getExchangeObject().getOid();
        pbd.pvpOid = _pvpmgr.getPvpObject().getOid();
        
        // send the admin and status objects to administrators and support agents
        if (((PlayerObject)_clobj).tokens.isAdmin()) {
            pbd.adminOid = _adminmgr.getAdminObject().getOid();
        }
        if (((PlayerObject)_clobj).tokens.isSupportPlus()) {
            pbd.statusOid = _adminmgr.getStatusObject().getOid();
            pbd.placeBrowserOid = _adminmgr.getPlaceBrowserObject().getOid();
        }
    }

    @Override // from CrowdSession
    protected void sessionWillStart ()
    {
        super.sessionWillStart();

        // initialize fields from the user record
        PlayerObject user = (PlayerObject)_clobj;

        // make sure we have auth data
        if (!(_authdata instanceof AuthData)) {
            Log.log.warning("Missing or bogus authdata",
                "who", _authname, "adata", _authdata);
            return;
        }

        // translate the auth data
        AuthData adata = (AuthData)_authdata;
        TokenRing tokens = adata.tokens;

        // store the user id in the player local
        PlayerLocal local = user.getLocal(PlayerLocal.class);
        local.userId = adata.userId;

        // store the credentials
        local.credentials = (ProjectXCredentials)getCredentials();

        // set the correct token flags
        for (int ii = 0; ii < 31; ii++) {
            int token = (1 << ii);
            if (tokens.holdsToken(token)) {
                user.tokens.setToken(token);
            }
        }
        
        // start the database flusher at the appropriate interval
        local.lastFlush = System.currentTimeMillis();
        (_flusher = createFlusher()).schedule(DATABASE_FLUSH_INTERVAL, true);
    }

    @Override // from CrowdSession
    protected void sessionDidEnd ()
    {
        // stop flushing to the database
        if (_flusher != null) {
            _flusher.cancel();
        }

        super.sessionDidEnd();

        // mark the player as offline
        PlayerObject plobj = (PlayerObject)_clobj;
        // Players without a knight were never placed in an instance or mapped, so those steps are
        // skipped; the session end is still recorded.
        if (plobj != null && plobj.knight != null) {
            ProjectXSceneRegistry.removeFromInstance(plobj);
            _socialmgr.setWhereabouts(plobj, Whereabouts.OFFLINE);

            // unmap the knight mapped by this player object
            _knightmgr.unmapPlayer(plobj.knight);
        }

        // record the ending of the session
        recordEndedSession();
    }

    /**
     * Creates the interval that flushes changes to the database.
     */
    protected Interval createFlusher ()
    {
        return new Interval(_omgr)
        {
            @Override public void expired () {
                flushToDatabase();
            }
        };
    }

    /**
     * Flushes changes to the database.
     */
    protected void flushToDatabase ()
    {
        // don't do anything if we are unmapped or if we have been transferred already
        PlayerObject user = (PlayerObject)_clobj;
        // A knightId of zero means no knight is mapped, so there is nothing to flush.
        if (user.knightId == 0) {
            return;
        }
        PlayerLocal local = user.getLocal(PlayerLocal.class);
        if (local.transferState == PlayerLocal.TransferState.COMPLETE) {
            return;
        }

        // note when we did the flush
        local.lastFlush = System.currentTimeMillis();

        // perform the database saves on the invoker thread
        performDatabaseSaves(user, false, 0);
    }

    /**
     * Records the logging off of the user and updates their outstanding vapor.
     */
    protected void recordEndedSession ()
    {
        PlayerObject user = (PlayerObject)_clobj;
        if (user == null) {
            return;
        }

        // check if we have already been transferred
        PlayerLocal local = user.getLocal(PlayerLocal.class);
        if (local.transferState == PlayerLocal.TransferState.COMPLETE) {
            return;
        }

        // calculate the length of the session
        int secondsOnline = (int)((System.currentTimeMillis() - local.connectStamp) / 1000L);

        // log the session ending event
        _evlog.log(new ProjectXEvent.SessionEnded(user.playerId, secondsOnline, local.secondsInTown,
            local.secondsInDungeon, local.dungeonCrowns, local.lootCrowns, user.isSet(32),
            local.gateComplete, local.madePurchase, local.madeFriend, local.sentToBilling, local.drainedVapor,
            local.vaporUsed, local.crystalUsed, local.tabEnergyPaid, local.levelsEntered, local.levelsCompleted));

        // perform the database saves on the invoker thread
        performDatabaseSaves(user, true, secondsOnline);
    }

    /**
     * Performs the database saves on the invoker thread.
     */
    protected void performDatabaseSaves (
        final PlayerObject user, final boolean endSession, final int secondsOnline)
    {
        // copy relevant fields before dispatching to invoker
        PlayerLocal local = user.getLocal(PlayerLocal.class);
        // These values are captured on the calling thread, so the invoker writes a consistent
        // snapshot even if the player object changes before the unit runs.
        final long playerVaporStamp = user.playerVaporStamp;
        final long machineVaporStamp = user.machineVaporStamp;
        final ConfigReference<ModelConfig> model = user.createPlayerModel(_cfgmgr);
        // Equipment, level tokens, items and catalog purchases are only copied when a player model
        // exists, because the knight data is only written in that case.
        final long[] equipment = (model == null) ? null : user.equipment.clone();
        final int[] levelTokens = (model == null) ? null : user.levelTokens.clone();
        // The crown delta is cleared as it is read, so each delta is applied once. If the save
        // later fails, that delta is not retried.
        final int crownDelta = user.getAndClearCrownDelta();
        final int lastPermanentZoneId = user.lastPermanentZoneId;
        final int lastPermanentSceneId = user.lastPermanentSceneId;
        final int invitations = user.invitations;
        final int floors = local.levelsCompleted;
        final List<Item> items = Lists.newArrayList();
        final List<CatalogPurchase> cps = Lists.newArrayList();

        // make copies of items and catalog purchases so that they don't change while the updates
        // are underway, and clear their dirty flags
        if (model != null) {
            for (Item item : user.items) {
                if (item.isDirty() && !item.isTransient()) {
                    // Dirty flags are cleared before the write actually happens, so an item that
                    // fails to save is not retried unless it is changed again.
                    item.setDirty(false);
                    items.add((Item)item.clone());
                }
            }
            for (Map<String, CatalogPurchase> cmap : local.catPurchases.values()) {
                for (CatalogPurchase cp : cmap.values()) {
                    if (cp.updateDB()) {
                        cp.setDirty(false);
                        cps.add(cp.clone());
                    }
                }
            }
        }

        // dispatch to invoker
        final String unit = endSession ? "recordEndedSession:" : "flushToDatabase:";
        // The unit name combines the operation and the username, and the same text is used in the
        // failure log.
        _invoker.postUnit(new Invoker.Unit(unit + user.username)
        {
            @Override
            public boolean invoke () {
                // A single try covers every write, so an exception stops the remaining writes;
                // writes already made are not undone.
                try {
                    // note the session ended (this affects the pool of available vapor)
                    if (endSession) {
                        _playrepo.noteSessionEnded(user.playerId, secondsOnline,
                            playerVaporStamp, invitations, floors);

                    // just update the ending vapor
                    } else {
                        _playrepo.flushPlayer(user.playerId, playerVaporStamp, invitations, floors);
                    }

                    // update the machine's vapor stamp
                    String ident = ((ProjectXCredentials)getCredentials()).ident;
                    if (ident != null) {
                        _identrepo.updateVaporStamp(ident, machineVaporStamp, false);
                    }

                    // if we have a valid model, also update the knight's information
                    if (model != null) {
                        if (endSession) {
                            _knightrepo.noteSessionEnded(user.knightId, secondsOnline, model,
                                equipment, crownDelta, lastPermanentZoneId, lastPermanentSceneId,
                                levelTokens);
                        } else {
                            _knightrepo.flushKnight(
                                user.knightId, model, equipment, crownDelta,
                                lastPermanentZoneId, lastPermanentSceneId, levelTokens);
                        }
                        for (int ii = 0, nn = items.size(); ii < nn; ii++) {
                            _itemrepo.updateItem(items.get(ii));
                        }
                        for (int ii = 0, nn = cps.size(); ii < nn; ii++) {
                            _knightrepo.updateCatalogRecord(user.knightId, cps.get(ii));
                        }
                    }

                } catch (Exception e) {
                    Log.log.warning("Failed to " + unit, "user", user.who(), e);
                }
                // Returning false means the unit has no result to hand back on the main thread.
                return false;
            }
        });
    }

    /** The server. */
    @Inject protected ProjectXServer _server;

    /** The configuration manager. */
    @Inject protected ConfigManager _cfgmgr;

    /** The dynamic configuration manager. */
    @Inject protected DConfigManager _dcfgmgr;

    /** Access to persistent player data. */
    @Inject protected PlayerRepository _playrepo;

    /** Access to persistent machine identifier data. */
    @Inject protected MachIdentRepository _identrepo;

    /** Access to persistent knight data. */
    @Inject protected KnightRepository _knightrepo;

    /** Access to persistent item data. */
    @Inject protected ItemRepository _itemrepo;

    /** The knight manager. */
    @Inject protected KnightManager _knightmgr;

    /** The social manager. */
    @Inject protected SocialManager _socialmgr;

    /** The administration manager. */
    @Inject protected ProjectXAdminManager _adminmgr;

    /** The Coin Exchange manager. */
    @Inject ProjectXCoinExchangeManager _coinexmgr;
    
    /** The PvP manager. */
    @Inject PvpManager _pvpmgr;
    
    /** Used to log session events. */
    @Inject protected ProjectXEventLogger _evlog;

    /** The invoker on which we perform database updates. */
    @Inject @MainInvoker protected Invoker _invoker;

    /** When this session logged on. */
    protected long _logonStamp;

    /** The interval that periodically flushes data to the database. */
    protected Interval _flusher;

    /** The amount of time between database flushes. */
    protected static final long DATABASE_FLUSH_INTERVAL = 15 * 60 * 1000L;
}
