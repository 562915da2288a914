/*
 * Runs scripted fake players against the game server to measure how long client actions take. main
 * parses a password, a client count and an action name or script file, then starts that many
 * PseudoPlayer instances 50 ms apart. Each instance logs on through its own Client and run queue
 * and reads its script one line at a time. It turns each action into service requests or zone
 * moves whose callbacks post the next step back onto the queue, and scene entries start an
 * Autopilot that rebuilds actor state from scene deltas and sends generated input frames. Requests
 * and moves bracket themselves with startTiming and endTiming on the shared timings map, and a
 * logoff either reconnects for another session or shuts the player down.
 */
package com.garrotia.projectx.tools;

import com.google.common.base.CaseFormat;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.base.Charsets;
import com.google.common.collect.ImmutableMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Multisets;
import com.google.common.io.Files;
import com.samskivert.util.Lifecycle$1;
import com.samskivert.util.Randoms;
import com.samskivert.util.U;
import com.samskivert.util.al;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.client.m;
import com.garrotia.crowd.data.PlaceConfig;
import com.garrotia.math.Rect;
import com.garrotia.math.Vector2f;
import com.garrotia.math.Vector3f;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.r;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.s;
import com.garrotia.presents.net.BootstrapData;
import com.garrotia.projectx.auction.client.AuctionService;
import com.garrotia.projectx.auction.data.Duration;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.auction.data.Search;
import com.garrotia.projectx.client.IdentService;
import com.garrotia.projectx.client.KnightService;
import com.garrotia.projectx.client.ProjectXReceiver;
import com.garrotia.projectx.client.ProjectXReceiverDecoder;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXAuthResponseData;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ProjectXCredentials;
import com.garrotia.projectx.data.ProjectXInputFrame;
import com.garrotia.projectx.data.PseudoPlayerCredentials;
import com.garrotia.projectx.data.ZoneIds;
import com.garrotia.projectx.data.actor.Knight;
import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.dungeon.arena.data.ArenaSceneConfig;
import com.garrotia.projectx.dungeon.arena.data.GameState;
import com.garrotia.projectx.dungeon.arena.data.actor.LockdownGladiator;
import com.garrotia.projectx.dungeon.data.DungeonCodes;
import com.garrotia.projectx.dungeon.data.DungeonInputFrame;
import com.garrotia.projectx.dungeon.data.LevelSceneConfig;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.data.actor.Dungeoneer;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.mission.client.MissionService;
import com.garrotia.projectx.pvp.client.PvpService;
import com.garrotia.projectx.pvp.data.PvpGame;
import com.garrotia.projectx.pvp.data.PvpKey;
import com.garrotia.projectx.shop.data.ShopDialogInfo;
import com.garrotia.projectx.util.BroadcastChannels;
import com.garrotia.projectx.util.MultisetUtil;
import com.garrotia.projectx.util.Resulting;
import com.garrotia.tudey.data.InputFrame;
import com.garrotia.tudey.data.TudeySceneConfig;
import com.garrotia.tudey.data.TudeySceneModel;
import com.garrotia.tudey.data.TudeySceneObject;
import com.garrotia.tudey.data.actor.Actor;
import com.garrotia.tudey.dobj.ActorDelta;
import com.garrotia.tudey.dobj.SceneDeltaEvent;
import com.garrotia.tudey.util.l;
import com.garrotia.whirled.data.SceneModel;
import com.garrotia.whirled.data.ScenePlace;
import com.garrotia.whirled.data.SceneUpdate;
import com.garrotia.whirled.zone.data.ZoneSummary;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.StringReader;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.logging.Level;
import java.util.logging.Logger;

import proguard.annotation.Keep;

/**
 * Fake player client.
 */
@Keep
public class PseudoPlayer
    implements ProjectXCodes
{
    /**
     * Main loop: runs several PseudoPlayers in this JVM.
     */
    @Keep
    public static void main (String[] args)
    {
        // repeats holds the optional fourth argument: it counts repetitions inside the script when
        // an action is named, and whole logon sessions when a script file is given.
        int repeats = 1;
        String script;
        int num;
        String password;

        try {
            // Only three or four arguments are accepted; any other count, a bad number or a
            // missing script lands in the catch, which prints usage and exits with status 1.
            switch (args.length) {
            // Four arguments read the count first and then fall into the three-argument case, so
            // both share the action-or-script handling.
            case 4:
                repeats = Integer.parseInt(args[3]);
                // ...and fall through
            case 3:
                // A known action name wins over a file of the same name. Example: 'pw 10 GATE_PLAY
                // 5' gives the script 'GATE_PLAY 5' and resets repeats to 1, so each of the ten
                // players runs one session that plays five times.
                Action action = Action.findMatch(args[2]);
                if (action != null) {
                    script = action.makeScript(repeats);
                    repeats = 1;
                } else {
                    // Otherwise the argument is a path to a script read as UTF-8; repeats is then
                    // left as given and becomes the number of sessions each player runs.
                    File file = new File(args[2]);
                    if (!file.exists()) {
                        throw new IllegalArgumentException(
                                "Invalid action (or script): \"" + args[2] + "\".");
                    }
                    script = Files.toString(file, Charsets.UTF_8);
                }
                // Validation runs before any client starts, so a bad script line aborts the whole
                // run through the usage message instead of failing inside a running player.
                Action.validateScript(script);
                num = Integer.parseInt(args[1]);
                // The same password goes into every player's credentials and, as the usage text
                // says, has to match the server's configured value.
                password = args[0];
                break;
            default:
                throw new Exception("Invalid number of arguments.");
            }

        } catch (Exception e) {
            System.err.println(
                "Args: <password> <number of clients> <action> [<times> (default 1)]");
            System.err.println(" or");
            System.err.println(
                "Args: <password> <number of clients> <scriptfile> [<runs> (default 1)]");
            System.err.println("The password must match the password in the server's config.");
            System.err.println("(This is specified in Admin Console -> Server Configurator -> " +
                               "projectx.server -> pseudoPlayerPassword)");
            System.err.println("Actions:");

            System.err.println("\tCODE\t  NAME                    [either may be used]");
            // Each action is listed with its short code and human name; findMatch accepts either,
            // as well as the constant name.
            for (Action action : Action.values()) {
                System.err.println("\t" + action.shortName() + "\t: " + action.humanName());
            }
            System.err.println();

            System.err.println("Exiting: " + e.getMessage());
            System.exit(1);
            return;
        }

        System.setProperty("com.garrotia.io.enumPolicy", "ORDINAL");

        System.setProperty("com.samskivert.util.Log", com.samskivert.util.K.class.getName());
        // With -Dlogging=true the presents loggers are set to WARNING; otherwise the root logger
        // is switched off. The timing logger is set to ALL in both cases.
        if (Boolean.getBoolean("logging")) {
            Logger.getLogger("com.garrotia.presents").setLevel(Level.WARNING);
        } else {
            Logger.getLogger("").setLevel(Level.OFF);
        }
        Logger.getLogger("timing").setLevel(Level.ALL);

        // Boolean.getBoolean reads a system property, so encryption is chosen with
        // -Dencrypted=true and passed into every player's credentials.
        boolean encrypted = Boolean.getBoolean("encrypted");

        // Each player after the first starts 50 ms after the previous one; an interrupted sleep is
        // ignored and the loop carries on.
        for (int ii = 0; ii < num; ii++) {
            if (ii > 0) {
                try {
                    Thread.sleep(50L);
                } catch (Exception e) {
                }
            }
            PseudoPlayer player = new PseudoPlayer(password, encrypted, script, repeats);
            player.logon();
        }
    }

    public PseudoPlayer (String password, boolean encrypted)
    {
        // Default player: plays GATE_PLAY Integer.MAX_VALUE times within a single session.
        this(password, encrypted, Action.GATE_PLAY.makeScript(Integer.MAX_VALUE), 1);
    }

    public PseudoPlayer (String password, boolean encrypted, String script, int runs)
    {
        // Zone and place notifications both clear any PvP wait before moving, so a running
        // PVP_WAIT timer ends when the move starts. The place observer keeps the current zone id
        // and changes only the scene.
        zoneObserver = new com.garrotia.whirled.zone.a.f() {
            @Override
            public void ad (int nodeId, int sceneId)
            {
                clearPvpWait();
                moveToZone(nodeId, sceneId);
            }
        };

        placeObserver = new m() {
            @Override
            public void au (int placeId)
            {
                clearPvpWait();
                moveToZone(playerObject().zoneId, placeId);
            }
        };

        // ServerSwitcher is given this player and is registered below through
        // ProjectXReceiverDecoder.
        clientListener = new ServerSwitcher(this);

        // An EnumMap keyed by timing type, so at most one timer per type runs at a time, holding
        // its System.nanoTime start.
        timings = Maps.newEnumMap(ProjectXCodes.ClientTimingType.class);

        // Both loggers are static and created by the first player constructed; every later player
        // reuses them.
        if (log == null) {
            log = U.Y("pseudoplayer");
        }
        if (timingLog == null) {
            timingLog = U.Y("timing");
        }

        // just until we're logged in...
        logId = "<prelogin>/" + Integer.toString(System.identityHashCode(this), 16);

        // The script is kept as text because logon builds a fresh reader from it each session,
        // replaying the script from its first line.
        scriptText = script;
        sessionsLeft = runs;

        // The run queue is started before the Client is built, since the client is handed this
        // queue and the player's posted steps go through it.
        runQueue = new com.samskivert.util.d();
        runQueue.start();

        // The Client override casts the bootstrap data to ProjectXBootstrapData and points the
        // client at the hostname, ports and datagram ports it carries before handing the data to
        // the superclass.
        client = new Client(new PseudoPlayerCredentials(password, encrypted), runQueue) {
            @Override
            protected final void b (BootstrapData data, com.garrotia.presents.dobj.DObjectManager notifyObs) {
                ProjectXBootstrapData pxData = (ProjectXBootstrapData) data;
                setServer(pxData.hostname, pxData.ports, pxData.datagramPorts);
                super.b(data, notifyObs);
            }
        };
        client.bH("whirled");
        client.setVersion(String.valueOf(BroadcastChannels.getVersion()));
        client.bG(BroadcastChannels.getPublicKey());
        client.C(true);
        client.addClientObserver(new LogonObserver(this));
        client.getInvocationDirector().registerReceiver(new ProjectXReceiverDecoder(clientListener));
        client.getInvocationDirector().registerReceiver(new com.garrotia.whirled.zone.a.a_2(zoneObserver));
        client.getInvocationDirector().registerReceiver(new com.garrotia.whirled.a.c_2(placeObserver));
        // The initial server comes from BroadcastChannels; the bootstrap override above can
        // replace it later.
        client.setServer(BroadcastChannels.getServerHost(),
                  BroadcastChannels.getServerPorts(),
                  BroadcastChannels.getDatagramPorts());
    }

    /**
     * Sets a runnable to be called when the PseudoPlayer is told to shut down.
     */
    public final void setShutdownCallback (Runnable callback)
    {
        // The callback is posted to the run queue during shutdown, before the queue itself is shut
        // down.
        shutdownCallback = callback;
    }

    /**
     * Logs on with the server. Identical to logon().
     */
    public final void start ()
    {
        logon();
    }

    public void shutdown ()
    {
        // stopped is set before logoff so that onLogoff, reached through that logoff, returns at
        // once instead of reconnecting or calling shutdown a second time.
        stopped = true;
        log.e("Shutting down...", "who", logId);
        logoff();

        if (shutdownCallback != null) {
            runQueue.postRunnable(shutdownCallback);
        }

        runQueue.shutdown();

        // Any timer still in the map is reported with its elapsed time and the reason
        // '<incomplete>', then the map is emptied so a second call reports nothing twice.
        long now = System.nanoTime();
        // this might show up if we die while something is happening
        for (Map.Entry<ProjectXCodes.ClientTimingType, Long> entry : timings.entrySet()) {
            logTiming(
                    entry.getKey(),
                    now - entry.getValue(),
                    "<incomplete>");
        }
        timings.clear();
    }

    /**
     * Logs on to the server. This may be called repeatedly to reconnect with the server after
     * logging on the first time.
     */
    protected final void logon ()
    {
        // Does nothing while the client is active. Each logon builds a new script reader, so every
        // session runs the script from the top. startTiming keeps an existing LOGON start, so a
        // LOGON timer still running from an earlier attempt keeps its first start time.
        if (!client.isActive()) {
            scriptReader = new BufferedReader(new StringReader(scriptText));
            startTiming(ClientTimingType.LOGON);
            client.logon();
            // expectedLogoff is cleared for the new session; only logoff sets it again, so any
            // other disconnect counts as unexpected in onLogoff.
            expectedLogoff = false;
        }
    }

    /**
     * Logs off intentionally, if we're connected.
     */
    private void logoff ()
    {
        // The flag is set before disconnecting so that onLogoff treats the logoff as intended and
        // moves on to the next session or to shutdown.
        if (client.isActive()) {
            expectedLogoff = true;
            client.D(false);
        }
    }

    /**
     * Convenient access to cast the player object; shortcut.
     */
    protected final PlayerObject playerObject ()
    {
        // A plain cast, so it returns null when the client has no client object yet.
        return (PlayerObject)client.getClientObject();
    }

    /**
     * Updates the credentials on the mock client.
     */
    protected static void refreshCredentials (Client client)
    {
        // Nothing changes when the response has no authName. With a sessionId, new
        // PseudoPlayerCredentials carry that session id and the name; without one, the existing
        // credentials are cast to ProjectXCredentials and only the username changes, which throws
        // ClassCastException for credentials of another type.
        ProjectXAuthResponseData rdata = (ProjectXAuthResponseData)client.getAuthResponseData();

        if (rdata.authName != null) {
            if (rdata.sessionId != null) {
                // Preserve session Id.
                client.setCredentials(new PseudoPlayerCredentials(
                    rdata.sessionId,
                    rdata.authName.toString()));
            } else {
                // No session; update the name on the existing credentials.
                ((ProjectXCredentials)client.getCredentials()).setUsername(rdata.authName);
            }
        }
    }

    /**
     * Called when we actually get a PlayerObject.
     */
    protected final void onPlayerObject ()
    {
        PlayerObject playerObj = playerObject();

        // The log id switches from the prelogin form to the username plus this object's identity
        // hash in hex, keeping players with the same username apart in the logs.
        logId = playerObj.username.toString() + "/" + Integer.toString(
                System.identityHashCode(this), 16);

        // The attribute listener and party subscription are set up before any knight choice or
        // zone move, so partyOid and sceneDialog changes that follow those steps are seen.
        playerObj.addListener(new PlayerAttributeListener());

        subscribeParty(playerObj.partyOid);

        // A non-null availableKnights array means a knight has to be chosen first: the first
        // listed one is chosen, or a knight is created when the array is empty. A null array goes
        // straight to the saved zone on the run queue. The stopped check guards only the knight
        // branch.
        if (playerObj.availableKnights != null) {
            if (stopped) {
                return;
            }

            if (playerObj.availableKnights.length != 0) {
                client.aR(KnightService.class).chooseKnight(
                        playerObj.availableKnights[0].getName(),
                        new Resulting<>("chooseKnight").asInvocationListener());
            } else {
                createKnight(0);
            }
        } else {
            runQueue.postRunnable(new Runnable() {
                @Override
                public void run ()
                {
                    enterSavedZone(playerObj);
                }
            });
        }
    }

    /**
     * Creates a new knight.
     */
    protected final void createKnight (int n)
    {
        // All identity arguments are null, zero or empty; the expiry task times KNIGHT_CREATION
        // and receives n.
        client.aR(IdentService.class).createKnight(
                null, null, null, null, null, null, null, 0, null, null, null,
                Collections.emptyList(), null,
                new PseudoPlayerExpiryTask(this, ClientTimingType.KNIGHT_CREATION, n)
                    .asInvocationListener());
    }

    /**
     * Called when we log off.
     */
    protected final void onLogoff ()
    {
        // After shutdown this returns at once, so the logoff made by shutdown triggers neither a
        // reconnect nor a second shutdown.
        if (stopped) {
            return;
        }

        // The autopilot is ended first so its scene subscription and timers are released before
        // the session manager is cleaned up.
        endAutopilot();

        r session = (r)client.getDObjectManager();
        if (session != null) {
            session.cleanup();
        }

        // An unexpected logoff ends this player: the interrupted action is logged, reported as a
        // failure and the player shuts down. An expected one uses up a session; example:
        // sessionsLeft 2 becomes 1 and the player reconnects, and at the next expected logoff it
        // reaches 0 and shuts down.
        if (!expectedLogoff) {
            timingLog.warning("ERROR: Unexpected logoff. Could not complete current action: " +
                        currentAction, "id", logId);
            fail("<>", "unexpected logoff");
            shutdown();
            return;
        } else if (--sessionsLeft <= 0) {
            shutdown();
            return;
        }

        // Run reconnect wait with a delay.
        new ReconnectWait(runQueue) {
            @Override
            public void expired ()
            {
                if (client.isActive()) {
                    log.e("Waiting for connection to clear...");

                } else {
                    cancel();
                    logon();
                }
            }

        }.schedule(50L, 100L);
    }

    /**
     * Quick enter a saved zone for a new action.
     */
    protected final void enterSavedZone (final PlayerObject playerObj)
    {
        // Posting again places the move behind whatever is already queued. The identity check
        // drops the request if the client object is no longer playerObj by the time it runs.
        runQueue.postRunnable(new Runnable() {
            @Override
            public void run ()
            {
                if (client.getClientObject() != playerObj) {
                    return;
                }

                int zoneId = playerObj.zoneId;
                // The ready room is always entered with the Integer.MAX_VALUE scene id, the same
                // value enterReadyRoom uses and calcEnterTimerType maps to READYROOM_ENTER.
                int sceneId = (zoneId == ZoneIds.READY_ROOM_ZONE_ID ? Integer.MAX_VALUE :
                        ScenePlace.getSceneId(playerObj));

                // The current zone and scene are used when both are positive, else the reconnect
                // pair; when neither pair is positive nothing moves and no next action is
                // scheduled.
                if (zoneId > 0 && sceneId > 0) {
                    moveToZone(zoneId, sceneId);

                } else if (playerObj.reconnectZoneId > 0 &&
                        playerObj.reconnectSceneId > 0) {
                    moveToZone(playerObj.reconnectZoneId, playerObj.reconnectSceneId);
                }
            }
        });
    }

    /**
     * Posts the next script action to the run queue.
     */
    protected final void scheduleNextAction ()
    {
        // Posting instead of calling directly lets the current callback return before the next
        // script step starts.
        runQueue.postRunnable(new Runnable() {
            @Override
            public void run ()
            {
                iterateNextAction();
            }
        });
    }

    /**
     * Is this the last time to repeat the current action?
     */
    protected final boolean isLastRepeat ()
    {
        // Uses up one repeat per call, so it must be called once per completed repetition.
        // Example: with actionCount 3 the calls return false, false, then true.
        if (--actionCount <= 0) {
            return true;
        }
        return false;
    }

    /**
     * Mostly a good idea after any still-wandering actions.
     */
    protected final void finishAction ()
    {
        // One repeat is used up first. If the player is in a place it returns to the ready room
        // and the move callbacks in moveToZone carry the script on; otherwise the next step runs
        // directly. Clearing currentAction on the last repeat makes iterateNextAction read a new
        // script line.
        runQueue.postRunnable(new Runnable() {
            @Override
            public void run ()
            {
                boolean lastRepeat = isLastRepeat();

                if (playerObject().location != null) {
                    enterReadyRoom();
                    if (lastRepeat) {
                        currentAction = null;
                    }
                } else {
                    if (lastRepeat) {
                        currentAction = null;
                    }
                    iterateNextAction();
                }
            }
        });
    }

    /**
     * Iterates to the next action in the bot script.
     */
    protected void iterateNextAction ()
    {
        // A line is read only when no action is in progress; otherwise the current action runs
        // again with its remaining count.
        if (currentAction == null) {
            String scriptLine = null;
            try {
                // The reader wraps a String, so an IOException is not expected; if one happens,
                // scriptLine stays null and the script counts as finished.
                scriptLine = scriptReader.readLine();
            } catch (IOException e) {
                fail("error reading script: shouldn't happen", e.getMessage());
            }
            // End of script: a zero-length READYROOM_EXIT is recorded and the player logs off on
            // purpose, which sends onLogoff to the next session or to shutdown.
            if (scriptLine == null) {
                ClientTimingType timerType = ClientTimingType.READYROOM_EXIT;
                timingLog.e("START", "type", timerType, "id", logId);
                recordTiming(timerType, 0L, null);
                logoff();
                return;
            }

            // parseLine returns null only for comment lines, which are skipped by recursing; main
            // rejects invalid lines before any player starts.
            Multiset.Entry<Action> entry = Action.parseLine(scriptLine);
            if (entry == null) {
                // comment
                iterateNextAction();
                return;
            }

            // The entry's count becomes the repetition count, e.g. the line 'SHOP_BUY 3' sets
            // actionCount to 3.
            currentAction = entry.getElement();
            actionCount = entry.getCount();
        }

        switch (currentAction) {
        case READY_ROOM_ACCESS:
            finishAction();
            break;

        case HAVEN_WANDER:
            // HAVEN_WANDER gets one extra count because onSceneEntered uses up a repeat on each
            // scene entry and finishAction uses up one more; Math.max leaves the value at
            // Integer.MAX_VALUE when adding one would overflow.
            actionCount = Math.max(actionCount + 1, actionCount);
            // fall through
        case HAVEN_ACCESS:
        case SHOP_BUY:
        case SHOP_SELL:
            enterTown();
            break;

        case GATE_PLAY:
            // TimedResult starts GATE_ENTER when it is constructed. On success the timer keeps
            // running and is ended by the zone move's leaveTimings, since calcEnterTimerType
            // returns null while GATE_ENTER runs; a failure ends it with the error and finishes
            // the action.
            client.aR(MissionService.class).startDungeon(
                    "pseudoplayer_test", DungeonCodes.Difficulty.MEDIUM,
                    true, true, true,
                    new TimedResult(ClientTimingType.GATE_ENTER)
                            .finishOnFailure().asResultListener());
            break;

        case PVP_LOCKDOWN:
            // Signs up for LOCKDOWN in RANDOM_TEAM mode; if that exact signup already exists the
            // step stops here without scheduling anything further.
            final PvpKey signup = new PvpKey(PvpGame.LOCKDOWN, PvpGame.Mode.RANDOM_TEAM);
            if (playerObject().pvpSignups.containsKey(signup)) {
                log.e("Already signed-up");
                break;
            }

            // A leftover wait timer is cancelled and dropped before a new signup, so two waits
            // never overlap.
            if (pvpWaitTimer != null) {
                log.warning("Why is the pvpInterval still set up?");
                pvpWaitTimer.cancel();
                pvpWaitTimer = null;
            }

            final PvpService pvp = client.aR(PvpService.class);
            // Any existing signup is withdrawn first; the new signup is timed as PVP_SIGNUP by the
            // withdraw task, which finishes the action on failure.
            if (playerObject().pvpSignups.size() > 0) {
                pvp.withdraw(new Resulting<>("pvp:withdraw").asResultListener());
            }
            pvp.signUp(signup, 0, new PseudoPlayerWithdrawTask(
                        this, ClientTimingType.PVP_SIGNUP, signup, pvp)
                    .finishOnFailure().asResultListener());
            break;

        case AUCTION_LIST:
            // The item to list comes from r.a over the unlocked ARSENAL items; a null result fails
            // AUCTION_LIST with 'no available item' and ends this repetition.
            final Randoms r = Randoms.threadLocal();
            final Item toList = r.a(Iterables.filter(playerObject().getItemsAt(
                            ItemCodes.Location.ARSENAL),
                    new Predicate<Item>() {
                @Override
                public boolean apply (Item item)
                {
                    return !item.isLocked();
                }
            }), null);

            if (toList == null) {
                failTiming(ClientTimingType.AUCTION_LIST, "no available item");
                finishAction();
                break;
            }

            // Lists one of the item; the fourth argument is 0 when getProbability(0.75) comes up
            // true and 100 otherwise, and the duration comes from r.a over the three listed.
            // AutoEndTimedResult ends AUCTION_LIST on success and finishes the action on any
            // result.
            client.aR(AuctionService.class).createListing(
                    toList.getItemId(), 1, r.n(1, 100), r.getProbability(0.75) ? 0 : 100,
                    r.a(Arrays.asList(
                            Duration.TWELVE_HOURS, Duration.ONE_DAY, Duration.TWO_DAYS), null),
                            false,
                    new AutoEndTimedResult(ClientTimingType.AUCTION_LIST)
                            .finishOnAnyResult().asResultListener());
            break;

        case AUCTION_SEARCH:
            // Search-only and bid actions share one path; true makes the search collect direct
            // buys for bidding.
            runAuctionSearch(false);
            break;

        case AUCTION_BID:
            runAuctionSearch(true);
            break;

        default:
            // Actions without a case here are only logged; no further step is scheduled from this
            // point.
            reportUnimplemented("iterateNextAction[action=" + currentAction + "]");
            break;
        }
    }

    /**
     * Enter the ready room.
     */
    protected final void enterReadyRoom ()
    {
        // Integer.MAX_VALUE as the scene id is what calcEnterTimerType recognises as the ready
        // room.
        moveToZone(ZoneIds.READY_ROOM_ZONE_ID, Integer.MAX_VALUE);
    }

    /**
     * Moves towards the haven.
     */
    private void enterTown ()
    {
        // TOWN_ENTER starts before the request. While it runs calcEnterTimerType returns null, so
        // the resulting zone move ends it through endCurrentTiming, which requires it to be the
        // only running timer.
        startTiming(ClientTimingType.TOWN_ENTER);
        client.aR(KnightService.class).returnToLast();
    }

    /**
     * Clear any PvP wait timer we might have.
     */
    protected final void clearPvpWait ()
    {
        // PVP_WAIT is ended without an error only when a wait timer exists; the timer is then
        // cancelled and cleared.
        if (pvpWaitTimer != null) {
            endTiming(ClientTimingType.PVP_WAIT, null);
            pvpWaitTimer.cancel();
            pvpWaitTimer = null;
        }
    }

    /**
     * Called when we change scenes; starts autopilot if appropriate.
     */
    protected final void onSceneEntered (
            int version, TudeySceneConfig config, TudeySceneModel model)
    {
        // The autopilot is chosen by scene config: arena scenes by the PvP game, where only
        // LOCKDOWN has one; level scenes get GateAutopilot; other scenes go by the current action.
        // Cases without an autopilot finish the action and return before enterScene.
        if (config instanceof ArenaSceneConfig) {
            switch (playerObject().pvpGame.getGame()) {
            case LOCKDOWN:
                autopilot = new PvpAutopilot();
                break;

            default:
                reportUnimplemented("no autopilot for this game mode");
                finishAction();
                return;
            }
        } else if (config instanceof LevelSceneConfig) {
            autopilot = new GateAutopilot();

        } else {
            switch (currentAction) {
            case HAVEN_WANDER:
                // Each wandering scene entry uses up a repeat; on the last one the player stops
                // wandering and finishes the action.
                if (isLastRepeat()) {
                    finishAction();
                    return;
                }
                autopilot = new HavenAutopilot();
                break;

            case SHOP_BUY:
            case SHOP_SELL:
                autopilot = new ShopAutopilot();
                break;

            default:
                finishAction();
                return;
            }
        }

        autopilot.enterScene(version, config, model);
    }

    /**
     * Stops autopilot and cleans up the scene object.
     */
    void endAutopilot ()
    {
        // autopilot is set to null after shutdown, so a second call does nothing.
        if (autopilot != null) {
            autopilot.shutdown();
            autopilot = null;
        }
    }

    /**
     * Move to a new zone.
     */
    protected final void moveToZone (int zoneId, int sceneId)
    {
        // The current autopilot is ended before moving, so the old scene's subscription and timers
        // stop before the new scene is entered.
        endAutopilot();

        // Both timer types are worked out from the player's zone before the move;
        // calcExitTimerType also starts its timer, so a non-null exitType is already running here.
        final ClientTimingType enterType = calcEnterTimerType(zoneId, sceneId);
        final ClientTimingType exitType = calcExitTimerType(zoneId);

        if (enterType != null) {
            startTiming(enterType);
        }

        // A version-0 move without scene data schedules the next action, a move with a scene model
        // enters the scene and picks an autopilot, and update lists, server switches and non-zero
        // versions are only logged.
        client.aR(com.garrotia.whirled.zone.a.g.class).a(zoneId, sceneId, 0,
                new com.garrotia.whirled.zone.a.g.a_2() {
            @Override
            public void a (int version, PlaceConfig config, ZoneSummary summary)
            {
                leaveTimings();
                if (version == 0) {
                    scheduleNextAction();
                } else {
                    reportUnimplemented("moveSucceeded");
                }
            }

            @Override
            public void a (int version, PlaceConfig config,
                    ZoneSummary summary, SceneUpdate[] updates)
            {
                reportUnimplemented("updates");
            }

            @Override
            public void a (int oid, PlaceConfig config, ZoneSummary summary, SceneModel model)
            {
                leaveTimings();
                onSceneEntered(oid, (TudeySceneConfig)config, (TudeySceneModel)model);
            }

            @Override
            public void d (String reason, int[] nodes)
            {
                reportUnimplemented("server switch");
            }

            @Override
            public void aq (String reason)
            {
                // Zone move failed.
                if (exitType != null) {
                    // Failure closes both timers with the server's reason; with no enter timer the
                    // reason goes to whichever single timer is running, then the player reports
                    // the failure and shuts down.
                    endTiming(exitType, reason);
                }
                if (enterType != null) {
                    endTiming(enterType, reason);
                } else {
                    endSingleTiming(reason);
                }
                fail("zoneMove", reason);
                shutdown();
            }

            private void leaveTimings ()
            {
                // With no enter timer, the only running timer is ended, which is how a TOWN_ENTER
                // or GATE_ENTER started before the request gets closed.
                if (exitType != null) {
                    endTiming(exitType);
                }
                if (enterType != null) {
                    endTiming(enterType);
                } else {
                    endCurrentTiming();
                }
            }
        });
    }

    /**
     * Works out which timer, if any, a move to the given zone and scene starts.
     */
    private ClientTimingType calcEnterTimerType (int zoneId, int sceneId)
    {
        // Checks run in order: the ready room scene id, then any PvP signup, then a running
        // TOWN_ENTER or GATE_ENTER, in which case the move starts no new timer.
        if (sceneId == Integer.MAX_VALUE) {
            return ClientTimingType.READYROOM_ENTER;
        } else if (playerObject().pvpSignups.size() > 0) {
            return ClientTimingType.PVP_ENTER;
        } else if (timings.containsKey(ClientTimingType.TOWN_ENTER) ||
                   timings.containsKey(ClientTimingType.GATE_ENTER)) {
            return null;
        }

        // the top byte of a zone id gives its kind
        switch ((~0xffffff & playerObject().zoneId) >> 24) {
        // The shift is arithmetic, so a top byte of 0xFF gives -1 and 0x01 gives 1. Example: a
        // move from zone 0xFF000003 to zone 0x01000007 yields TOWN_ENTER, and any move out of
        // 0x01000007 yields TOWN_SCENE_CHANGED.
        case -1:
            if ((~0xffffff & zoneId) >> 24 == 1) {
                return ClientTimingType.TOWN_ENTER;
            }
            break;
        case 1:
            return ClientTimingType.TOWN_SCENE_CHANGED;
        case 2:
            return ClientTimingType.GATE_SCENE_CHANGED;
        default:
            break;
        }
        // Reached for a -1 zone moving to a target whose top byte is not 1, and for any other kind
        // of current zone; the move then goes on untimed.
        reportUnimplemented("unknown zone for lateral movement: " + playerObject().zoneId);
        return null;
    }

    /**
     * Works out which timer, if any, leaving the current zone for the given one ends, and
     * starts it if it isn't running yet.
     */
    private ClientTimingType calcExitTimerType (int zoneId)
    {
        // No exit timer without an action, or when the target is the zone the player is already
        // in.
        if (currentAction == null) {
            return null;
        }
        PlayerObject user = playerObject();
        if (zoneId == user.zoneId) {
            return null;
        }

        ClientTimingType type = null;
        // The type follows the current zone's top byte and, for 2 and some -1 moves, the action.
        // Example: leaving a -1 zone for a 1 zone during GATE_PLAY gives GATE_EXIT; any other -1
        // move gives READYROOM_EXIT.
        switch ((~0xffffff & user.zoneId) >> 24) {
        case -1:
            if ((~0xffffff & zoneId) >> 24 == 1 && currentAction == Action.GATE_PLAY) {
                type = ClientTimingType.GATE_EXIT;
                break;
            }
            type = ClientTimingType.READYROOM_EXIT;
            break;
        case 1:
            type = ClientTimingType.TOWN_EXIT;
            break;
        case 2:
            switch (currentAction) {
            case GATE_PLAY:
                type = ClientTimingType.GATE_EXIT;
                break;
            case PVP_LOCKDOWN:
                type = ClientTimingType.PVP_EXIT;
                break;
            default:
                break;
            }
            break;
        case 5:
            type = ClientTimingType.READYROOM_EXIT;
            break;
        default:
            break;
        }

        // The timer starts only if it isn't running, so an exit timer begun earlier keeps its
        // start.
        if (type != null) {
            if (!timings.containsKey(type)) {
                startTiming(type);
            }
        } else {
            reportUnimplemented("possibly broken leave timing");
        }
        return type;
    }

    protected final void subscribeParty (int oid)
    {
        // The previous party subscription is always dropped and party cleared first; an oid of 0
        // leaves the player with no party subscription.
        if (partySubscriber != null) {
            partySubscriber.unsubscribe(client.getDObjectManager());
            partySubscriber = null;
        }

        party = null;
        if (oid != 0) {
            // The subscriber stores the party object when it arrives and only reports a failure
            // otherwise; a PendingFloorListener is passed along with it.
            partySubscriber = new com.garrotia.presents.b.c_2<>(oid, new s() {
                @Override
                public void a (int oid, ObjectAccessException cause)
                {
                    fail("party subscribe", cause.getMessage());
                }

                @Override
                public void a (DObject object)
                {
                    party = (PartyObject)object;
                }
            }, new PendingFloorListener());
            partySubscriber.subscribe(client.getDObjectManager());
        }
    }

    private void runAuctionSearch(boolean continuous)
    {
        // Searches sort by END_TIME. A null list means search only, a list collects direct buys
        // for bidding, and page 0 with a page count of -1 starts the paging.
        Search search = new Search();
        search.sort = Search.Sort.END_TIME;

        searchAuctions(search, 0, -1, continuous ? Lists.<ListingInfo>newArrayList() : null);
    }

    protected final void searchAuctions (
            Search search, int pageIndex, int pageCount,
            List<ListingInfo> directBuys)
    {
        // AUCTION_SEARCH starts only on the first page, so later pages requested through
        // AuctionSearchResult count toward the same timer.
        if (pageIndex == 0) {
            startTiming(ClientTimingType.AUCTION_SEARCH);
        }

        client.aR(AuctionService.class).searchListings(
                search, pageIndex,
                new AuctionSearchResult(this, "auctionSearch", directBuys, pageIndex, pageCount,
                        search).asResultListener());
    }


    protected final void bidOn (ListingInfo info)
    {
        // A missing or non-biddable listing fails AUCTION_BID with zero duration and ends the
        // repetition without sending a request.
        if (info == null || !info.canBid()) {
            failTiming(ClientTimingType.AUCTION_BID, "invalid auction");
            finishAction();
            return;
        }

        // The bid uses the listing's displayed price; AuctionBidResult times AUCTION_BID and
        // finishes the action on failure.
        client.aR(AuctionService.class).browseListings(
                info.auctionId, info.getDisplayPrice(),
                new AuctionBidResult(this, ClientTimingType.AUCTION_BID)
                    .finishOnFailure().asResultListener());
    }

    /**
     * Reports an unimplemented thing that should have been done, but wasn't.
     */
    protected final void reportUnimplemented (String where)
    {
        log.warning("Oops. An unimplemented thing was done.",
              "who", logId, "where", where, new Exception());
    }

    /**
     * Reports a failure.
     */
    protected final void fail (String where, String cause)
    {
        log.warning("FAIL", "who", logId, "where", where, "cause", cause);
    }

    /**
     * Buy from the shop.
     */
    protected final void buyFromShop (ShopDialogInfo info)
    {
        // Buys with MultisetUtil.withCount(0, 1) and an empty multiset on the other side;
        // ShopBuyResult times SHOP_BUY.
        info.shopService.transact(
                MultisetUtil.withCount(0, 1),
                ImmutableMultiset.of(),
                new ShopBuyResult(
                        this,
                        ClientTimingType.SHOP_BUY,
                        info)
                    .asInvocationListener());
    }

    /**
     * Sell an item.
     */
    protected final void sellToShop (ShopDialogInfo info)
    {
        // The same unlocked-ARSENAL choice as AUCTION_LIST; a null result fails SHOP_SELL with
        // zero duration and ends the repetition.
        Item toSell = Randoms.threadLocal().a(Iterables.filter(playerObject().getItemsAt(
                ItemCodes.Location.ARSENAL),
                new Predicate<Item>() {
            @Override
            public boolean apply (Item item)
            {
                return !item.isLocked();
            }
        }), null);

        if (toSell == null) {
            failTiming(ClientTimingType.SHOP_SELL, "no available item");
            finishAction();
            return;
        }

        info.shopService.transact(
                ImmutableMultiset.of(),
                MultisetUtil.withCount(toSell.getItemId(), 1), // Sell one item.
                new ShopSellResult(
                        this,
                        ClientTimingType.SHOP_SELL,
                        info)
                    .asInvocationListener());
    }

    /**
     * Starts the specified timer for the specified action.
     */
    protected final void startTiming (ProjectXCodes.ClientTimingType type)
    {
        // A timer of the same type already running is handled first: LOGON keeps its older start,
        // so reconnect attempts are timed from the first one; any other type is reported as
        // 'restarted' with its elapsed time and starts over from now.
        long start = System.nanoTime();
        Long prev = timings.put(type, start);

        if (prev != null) {
            if (type == ProjectXCodes.ClientTimingType.LOGON) {
                // reconnected... keep the original start.
                timings.put(type, prev);
                return;
            }

            log.warning("Overwrote old value for timed action: " + type);
            logTiming(type, start - prev, "restarted");
        }
        timingLog.e("START", "type", type, "id", logId);
    }

    /**
     * Ends the specified timer.
     */
    protected final void endTiming (ProjectXCodes.ClientTimingType type)
    {
        endTiming(type, null);
    }

    /**
     * Ends the specified timer.
     */
    protected final void endTiming (ProjectXCodes.ClientTimingType type, String err)
    {
        // Elapsed time is now minus the stored start, in nanoseconds. A type with no running timer
        // only draws a warning and nothing is recorded.
        long now = System.nanoTime();
        Long start = timings.remove(type);
        if (start == null) {
            log.warning("Unknown start to timed action: " + type);
            return;
        }

        recordTiming(type, now - start, err);
    }

    /**
     * For getting rid of readyroom timers, mostly.
     */
    protected final void endCurrentTiming ()
    {
        endSingleTiming(null);
    }

    /**
     * Ends the current timer, if we're not ambiguous.
     */
    protected final void endSingleTiming (String reason)
    {
        // Works only when exactly one timer runs; with none or several it warns, listing the
        // stamps, and ends nothing. Example: with only TOWN_ENTER running, TOWN_ENTER is ended.
        if (timings.size() != 1) {
            log.warning("Unable to determine the current timer for failing",
                  "cause", reason, "stamps", timings, new Exception());
            return;
        }

        endTiming(timings.keySet().iterator().next(), reason);
    }

    void failTiming (ClientTimingType type, String reason)
    {
        // Records an immediate failure without touching the timings map: a start entry and then a
        // zero duration with the reason, leaving any running timer of the same type alone.
        timingLog.e("START", "type", type, "id", logId);
        recordTiming(type, 0, reason);
    }

    protected void recordTiming (ProjectXCodes.ClientTimingType type, long time, String err)
    {
        // Sits between the timers and logTiming, so a subclass can override it to collect timings
        // somewhere else.
        logTiming(type, time, err);
    }

    protected void logTiming (ProjectXCodes.ClientTimingType type, long time, String err)
    {
        // A null err marks success; otherwise the entry carries the reason. Durations are
        // nanoseconds with an 'ns' suffix, e.g. 1500000ns for 1.5 ms.
        if (err == null) {
            timingLog.e(" STOP", "type", type, "id", logId, "duration", time + "ns");
        } else {
            timingLog.warning("ERROR", "type", type, "id", logId, "duration", time + "ns",
                        "reason", err);
        }
    }

    /**
     * One of the actions a PseudoPlayer can be instructed to perform.
     */
    public enum Action
    {
        /**
         * Each constant's argument is its short code, accepted in scripts and on the command line
         * like the constant and human names.
         */
        READY_ROOM_ACCESS("3-1"),

        HAVEN_ACCESS("3-2"),
        HAVEN_WANDER("3-3"),

        SHOP_BUY("3-4"),
        SHOP_SELL("3-5"),

        GATE_PLAY("4-3"),

        PVP_LOCKDOWN("5-1"),

        AUCTION_LIST("6-1"),
        AUCTION_SEARCH("6-2"),
        AUCTION_BID("6-3");

        /**
         * Creates the Action.
         */
        private Action (String shortName)
        {
            _shortName = shortName;
        }

        /**
         * The short code for this action.
         */
        public final String shortName ()
        {
            return _shortName;
        }

        /**
         * The human-readable name of this action.
         */
        public final String humanName ()
        {
            // Converts the constant name to camel case, e.g. HAVEN_WANDER gives HavenWander.
            return CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, name());
        }

        public final boolean matches (String param)
        {
            // Case-insensitive against the constant name, short code or human name: 'gate_play',
            // '4-3' and 'gateplay' all match GATE_PLAY.
            return param.equalsIgnoreCase(name()) ||
                   param.equalsIgnoreCase(shortName()) ||
                   param.equalsIgnoreCase(humanName());
        }

        public final String makeScript (int repeats)
        {
            // Builds a one-line script, e.g. GATE_PLAY with 5 gives 'GATE_PLAY 5', which parseLine
            // reads back as five repetitions.
            return name() + " " + repeats;
        }

        public static Action findMatch (String param)
        {
            // The first match in declaration order wins; null when nothing matches.
            for (Action action : values()) {
                if (action.matches(param)) {
                    return action;
                }
            }
            return null;
        }

        public static Multiset.Entry<Action> parseLine (String line)
        {
            // A line that starts with # after trimming is a comment and returns null. A blank line
            // is not a comment: it matches no action and throws.
            String trimmed = line.trim();
            if (trimmed.startsWith("#")) {
                return null;
            }

            int times = 1;
            // Everything after the first space must be a positive integer: 'SHOP_SELL 4' gives 4,
            // while 'SHOP_SELL 0', 'SHOP_SELL x' and 'SHOP_SELL  4' with two spaces throw, the
            // last because ' 4' does not parse. A line without a space counts once.
            int index = trimmed.indexOf(' ');
            if (index != -1) {
                try {
                    times = Integer.parseInt(trimmed.substring(index + 1));
                } catch (Exception e) {
                    times = -1;
                }
                if (times <= 0) {
                    throw new IllegalArgumentException("Invalid count on line: " + line);
                }
                trimmed = trimmed.substring(0, index);
            }

            Action action = findMatch(trimmed);
            if (action == null) {
                throw new IllegalArgumentException("Invalid action on line: " + line);
            }

            // The count travels in an immutable multiset entry; no multiset is built around it.
            return Multisets.immutableEntry(action, times);
        }

        public static void validateScript (String script)
            throws IOException
        {
            // Every line goes through parseLine, so any invalid line throws. Comment lines aren't
            // counted, so a script holding only comments, or no lines at all, is rejected as
            // empty.
            BufferedReader lines = new BufferedReader(new StringReader(script));
            int numLines = 0;
            String line;
            while ((line = lines.readLine()) != null) {
                if (null == parseLine(line)) {
                    numLines--; // don't increase on comments
                }
                numLines++;
            }
            if (numLines == 0) {
                throw new IllegalArgumentException("Empty script!");
            }
        }

        /** The log-safe short name. */
        protected final String _shortName;
    }

    /** States of the movement timing tracker. */
    enum MoveTracking { START, TRACK, END }

    /**
     * Drives the player's pawn around a scene.
     */
    public abstract class Autopilot<K extends Knight>
    {
        /**
         * Represents a scene state at a particular version.
         */
        public final class SceneRecord
        {
            /** The version number of the scene. */
            public final int version;

            /** A mapping from actor ids to actor instances. */
            public final Map<Integer, Actor> actors;

            /**
             * Creates a new scene record.
             */
            public SceneRecord (int version, Map<Integer, Actor> actors)
            {
                // The actors map is stored as given; applySceneDelta always passes a fresh copy.
                this.version = version;
                this.actors = actors;
            }
        }

        /**
         * Generates frames (input commands) for a given scene.
         */
        public abstract class FrameSource
        {
            protected FrameSource ()
            {
            }

            /**
             * Creates a new frame for the specified input sequence.
             */
            public abstract InputFrame nextFrame (int sequence);
        }

        /**
         * Produces frames that stand still.
         */
        public class IdleFrameSource extends FrameSource
        {
            protected IdleFrameSource ()
            {
            }

            @Override
            public InputFrame nextFrame (int sequence)
            {
                // Zero angles and no flags, so the pawn stands still.
                return createFrame(sequence, 0.0f, 0.0f, 0, 0);
            }
        }

        protected Autopilot ()
        {
        }

        /** The player this autopilot drives. */
        final PseudoPlayer player = PseudoPlayer.this;

        /**
         * Enters the given scene.
         */
        public void enterScene (int oid, TudeySceneConfig config, TudeySceneModel model)
        {
            // The config is stored first because tick reads its transmit interval. The scene
            // object is subscribed by oid and handled in onSceneObject; a subscription failure is
            // only reported. The seed record is version 0 with no actors, the base the first delta
            // has to name.
            _config = config;

            sceneSubscriber = new com.garrotia.presents.b.c_2<>(oid, new s() {
                @Override
                public void a (int oid, ObjectAccessException cause)
                {
                    fail("place subscribe", cause.getMessage());
                }

                @Override
                public void a (DObject object)
                {
                    onSceneObject((TudeySceneObject)object);
                }
            });
            sceneSubscriber.subscribe(client.getDObjectManager());

            _records.add(new SceneRecord(0, Maps.<Integer, Actor>newHashMap()));
        }

        /**
         * Called when the scene object is loaded.
         */
        public final void onSceneObject (TudeySceneObject object)
        {
            // _interval is scheduled only after the scene object has arrived; currentTime is
            // stamped just before, and the frame source is created last.
            sceneObject = object;

            playerObject().addListener(actorListener);
            sceneObject.tudeySceneService.Pc();

            currentTime = System.currentTimeMillis();
            _interval.schedule(25L, true);

            frameSource = createFrameSource();
        }

        /**
         * Called to shutdown the autopilot and set its scene object reference back to null.
         */
        public final void shutdown ()
        {
            // Each step checks its own state, so a second call, or one made before the scene
            // object arrived, only cancels the two timers again.
            if (sceneSubscriber != null) {
                sceneSubscriber.unsubscribe(client.getDObjectManager());
                sceneSubscriber = null;
            }
            if (sceneObject != null) {
                playerObject().removeListener(actorListener);
                sceneObject = null;
            }
            _interval.cancel();
            moveTimeout.cancel();
        }

        /**
         * Runs one step of the input loop.
         */
        protected final void tick ()
        {
            // Update the ack'd and current frames.
            if (ackClock != null)
            {
                ackedFrame = ackClock.OW();
                currentFrame = tickClock.OW();
            }
            // See if we need to generate a new frame of input.
            if (currentTime > nextTickTime || Randoms.threadLocal().getBoolean())
            {
                InputFrame frame = (pawn == null) ?
                        createFrame(currentFrame, 0.0f, 0.0f, 0, 0) : frameSource.nextFrame(currentFrame);

                // nextTickTime moves ahead by the current frame-spacing estimate.
                nextTickTime = currentTime + frameSpacing.value();
                pendingFrames.add(frame);

                // Movement timing: the first frame with the move flag records the pawn's position,
                // arms moveTimeout for 5000 and starts the move timer; the first later tick where
                // the position differs ends it. END is never left, so each autopilot times only
                // its first move.
                if (pawn != null) {
                    switch (moveState) {
                        case START:
                            // the move flag
                            if ((frame.getFlags() & 1) != 0) {
                                moveStart = new Vector2f(pawn.mH());
                                moveTimeout.schedule(5000L);
                                startTiming(moveTimingType());
                                moveState = MoveTracking.TRACK;
                            }
                            break;
                        case TRACK:
                            if (!moveStart.equals(pawn.mH())) {
                                endTiming(moveTimingType());
                                moveTimeout.cancel();
                                moveStart = null;
                                moveState = MoveTracking.END;
                            }
                            break;
                        default:
                            break;
                    }
                }
            }

            // Check if its time to send a message to the scene.
            if (currentTime - lastSendTime >= _config.getTransmitInterval() && sequence > 0)
            {
                // How many frames to expect on the server to be set to the acked frame by the
                // time the message is received.
                int targetedAcked = ackedFrame +
                        Math.max(0, latency.value() - Math.round(frameSpacing.value() * 1.1f));

                // Trim unnecessary frames.
                while (pendingFrames.size() > 1 && targetedAcked >= pendingFrames.get(0).Fy()) {
                    // Example: ackedFrame 100, latency 10 and frame spacing 5 give round(5.5) = 6
                    // and a target of 100 + max(0, 10 - 6) = 104; head frames whose Fy() is at
                    // most 104 are dropped, though the last pending frame always stays.
                    pendingFrames.remove(0);
                }

                // Send the frames to the server.
                if (!client.getTransmitDatagrams())
                {
                    // When client.getTransmitDatagrams() is false the whole pending list goes out and is cleared. In
                    // the other branch the list is trimmed to the budget but not cleared
                    // afterwards.
                    sceneObject.tudeySceneService.a(sequence, ackedFrame,
                            pendingFrames.toArray(new InputFrame[pendingFrames.size()]));
                    // This path sends every pending frame and then empties the list.
                    pendingFrames.clear();
                }
                else
                {
                    // This is a rough estimate of the size of the packet without the input frame data.
                    int packetSize = 64;

                    // Sum the size of the frames.
                    int size = pendingFrames.size();
                    // The estimate is 64 plus Ce() of each pending frame.
                    for (int ii = 0; ii < size; ii++) {
                        packetSize += pendingFrames.get(ii).Ce();
                    }

                    // Allow 12288 bytes per second of send interval.
                    int budget = 12288 * _config.getTransmitInterval() / 1000;

                    // Delete the oldest pending frames until the size of the packet will be within budget to send.
                    while (packetSize > budget) {
                        // The budget is 12288 per second of transmit interval with integer
                        // division: a 100 ms interval allows 12288 * 100 / 1000 = 1228. The oldest
                        // frames go first until the estimate fits.
                        packetSize -= pendingFrames.remove(0).Ce();
                    }

                    sceneObject.tudeySceneService.b(sequence, ackedFrame,
                            pendingFrames.toArray(new InputFrame[pendingFrames.size()]));
                }
                // lastSendTime moves only when frames were sent, so the interval check compares
                // against the last real send.
                lastSendTime = currentTime;
            }
        }

        /**
         * Converts the latency estimate using the scene configuration.
         */
        protected final int latencyFrames ()
        {
            return _config.ec(latency.value());
        }

        /**
         * Creates the appropriate kind of input frame.
         */
        protected InputFrame createFrame (
                int sequence,
                float theta,
                float phi,
                int flags,
                int actionStamp)
        {
            // Base frame type; the dungeon and shop autopilots override this to change the frame
            // class or add flags.
            return new ProjectXInputFrame(sequence, theta, phi, flags, actionStamp);
        }

        /**
         * Returns the timer enum for our movement event, for profiling.
         */
        protected abstract ProjectXCodes.ClientTimingType moveTimingType ();

        /**
         * Creates a new, typically idle, frame source.
         */
        protected Autopilot<K>.FrameSource createFrameSource ()
        {
            // The default source stands still; subclasses return walking sources and fall back to
            // this one when no waypoints were found.
            return new IdleFrameSource();
        }

        /**
         * Applies the supplied scene update to the recorded scene states and updates the pawn.
         */
        protected final boolean applySceneDelta (SceneDeltaEvent event)
        {
            // Search through the recorded scene states to find the one corresponding
            // to the version number the delta is based on.
            int lastVersion = event.PF();
            // Searches newest first for the record whose version is the delta's base. Without a
            // match false is returned and the records stay as they were. On a match every older
            // record is dropped, so the base becomes index 0. Example: versions [0, 3, 5] with
            // base 3 leave [3, 5], and the new record is appended after 5.
            boolean success = false;
            for (int ii = _records.size() - 1; ii >= 0; ii--)
            {
                if (_records.get(ii).version == lastVersion)
                {
                    _records.subList(0, ii).clear();
                    success = true;
                    break;
                }
            }

            if (!success) {
                return false;
            }

            // Apply the update to the base scene copy.
            Map<Integer, Actor> actors = Maps.newHashMap(_records.get(0).actors);

            // The work is done on a copy of the base actors so earlier records stay intact; added
            // actors go in, replacing any with the same id, deltas apply only to actors already
            // present, then removals run last.
            Actor[] addedActors = event.PH();
            if (addedActors != null) {
                for (Actor actor : addedActors) {
                    actors.put(actor.getId(), actor);
                }
            }

            ActorDelta[] actorDeltas = event.PI();
            if (actorDeltas != null) {
                for (ActorDelta delta : actorDeltas) {
                    Integer id = delta.getId();
                    Actor actor = actors.get(id);
                    if (actor != null) {
                        actors.put(id, (Actor)delta.apply(actor));
                    }
                }
            }

            int[] removedActorIds = event.PJ();
            if (removedActorIds != null) {
                for (int id : removedActorIds) {
                    actors.remove(id);
                }
            }

            // The new record takes its version from event.Fy(). pawn is looked up by the player's
            // pawnId and is null when that actor is absent, which makes tick send idle frames.
            _records.add(new SceneRecord(event.Fy(), actors));
            pawn = (K)actors.get(playerObject().pawnId);

            return true;
        }

        /** The configuration of the current scene. */
        private TudeySceneConfig _config;

        /** The scene object. */
        protected TudeySceneObject sceneObject;

        /** The current input sequence number. */
        protected int sequence;

        /** The controlled actor. */
        protected K pawn;

        /** The input frames pending submission. */
        protected List<InputFrame> pendingFrames = Lists.newArrayList();

        /** Supplies the acknowledged frame. */
        protected com.garrotia.tudey.a.c.f ackClock;

        /** Supplies the current frame. */
        protected com.garrotia.tudey.a.c.f tickClock;

        /** The timestamps of the first scene delta, and of it advanced by the input advance. */
        protected int startTime, advancedStartTime;

        /** The latest acknowledged frame. */
        protected int ackedFrame;

        /** The perceived current frame. */
        protected int currentFrame;

        /** The player latency estimate. */
        protected l latency = new l();

        /** The player frame spacing estimate. */
        protected l frameSpacing = new l();

        /** The scene subscriber. */
        private com.garrotia.presents.b.c_2<TudeySceneObject> sceneSubscriber;

        /** When the last message was sent to the server. */
        private long lastSendTime;

        /** When the next input frame should be created. */
        private long nextTickTime;

        /** The current logical time. */
        protected long currentTime;

        /** The schedule on which we send updates to the server. */
        private com.samskivert.util.E _interval = new AutopilotTickInterval(this, runQueue);

        /** The tracking of the player's movement state. */
        protected MoveTracking moveState = MoveTracking.START;

        /**
         * Armed for 5000 when a tracked move starts; cancelled when the pawn's position changes
         * and on shutdown.
         */
        private com.samskivert.util.E moveTimeout = new MoveTimeout(this, runQueue);

        /** The beginning position on the move event. */
        private Vector2f moveStart;

        /** Listens for scene updates on the player object. */
        private com.garrotia.tudey.dobj.a_2 actorListener = new AutopilotSceneDeltaListener(this);

        /** The current frame generator for the scene. */
        protected FrameSource frameSource;

        /** The list of local scene records, one for each applied update. */
        private List<SceneRecord> _records = Lists.newArrayList();
    }

    /**
     * Dungeon autopilots send DungeonInputFrame instead of ProjectXInputFrame.
     */
    public abstract class DungeonAutopilot<D extends Dungeoneer>
        extends Autopilot<D>
    {
        protected DungeonAutopilot ()
        {
        }

        @Override
        protected InputFrame createFrame (
                int sequence,
                float theta,
                float phi,
                int flags,
                int actionStamp)
        {
            return new DungeonInputFrame(sequence, theta, phi, flags, actionStamp);
        }
    }

    public final class GateAutopilot extends DungeonAutopilot<Dungeoneer>
    {
        protected GateAutopilot ()
        {
        }

        @Override
        public final void enterScene (int oid, TudeySceneConfig config, TudeySceneModel model)
        {
            // Beacons come from the first path named Beacons, each vertex's x and y becoming a
            // point. With no such path beacons stays null and only a warning is logged.
            super.enterScene(oid, config, model);

            // Load the path.
            for (TudeySceneModel.PathEntry entry :
                model.bc(TudeySceneModel.PathEntry.class)) {
                if (!entry.path.getName().equals("Beacons")) {
                    continue;
                }

                int numPoints = entry.vertices.length;
                beacons = new Vector2f[numPoints];
                for (int ii = 0; ii < numPoints; ii++) {
                    beacons[ii] = new Vector2f(entry.vertices[ii].x, entry.vertices[ii].y);
                }
                break;
            }

            if (beacons == null) {
                log.warning("Never found path!!!", "who", logId);
            }
        }

        @Override
        protected InputFrame createFrame (
                int sequence,
                float theta,
                float phi,
                int flags,
                int actionStamp)
        {
            // Every frame this autopilot builds, detours included, has 0x40 ORed in when
            // getProbability(0.05) comes up true, about one frame in twenty.
            Randoms r = Randoms.threadLocal();
            if (r.getProbability(0.05)) {
                flags |= 0x40;
            }
            return super.createFrame(sequence, theta, phi, flags, actionStamp);
        }

        @Override
        protected Autopilot<Dungeoneer>.FrameSource createFrameSource ()
        {
            return new GateFrameSource();
        }

        @Override
        protected ClientTimingType moveTimingType ()
        {
            return ClientTimingType.GATE_MOVED;
        }

        /**
         * The beacons.
         */
        protected Vector2f[] beacons;

        /**
         * The current beacon.
         */
        protected int beaconIndex;

        /**
         * Walks straight from beacon to beacon, sometimes taking a random detour.
         */
        public final class GateFrameSource
                extends Autopilot<Dungeoneer>.FrameSource
        {
            @Override
            public final InputFrame nextFrame (int sequence)
            {
                // A beacon counts as reached when the squared distance is under 1. Reaching any
                // beacon but the last either advances the index or starts a detour; at the last
                // beacon the pawn stays put.
                Vector2f position = pawn.mH();
                Vector2f beacon = beacons[beaconIndex];

                boolean onBeacon = (position.distanceSquared(beacon) < 1.0f);
                Autopilot<Dungeoneer>.FrameSource nextSource = null;
                if (onBeacon && beaconIndex < beacons.length - 1) {
                    nextSource = this;
                    // A detour needs detourReady, a previous beacon and a leg from it longer than
                    // MIN_DISTANCE. Its end tick grows with the leg length, and its stop distance
                    // is the leg length divided by r.a(1.5, 2.0). beaconIndex is not advanced, so
                    // after the detour the pawn walks back to this same beacon.
                    if (detourReady && beaconIndex > 0) {
                        float initialDistance = beacon.distance(beacons[beaconIndex - 1]);

                        if (initialDistance > GateFrameSource.MIN_DISTANCE) {
                            Randoms r = Randoms.threadLocal();
                            int endTick =
                                sequence
                                + (int)(initialDistance * r.n(50, 500));
                            float stopDistance = (float)
                                (initialDistance / r.a(1.5, 2.0));
                            nextSource = new GateDetourFrameSource(stopDistance, endTick);
                        }

                    } else {
                        // detourReady only takes over allowDetour here. A source made with false
                        // after a detour allows no detour at the beacon it returns to or the next
                        // one: the first sets detourReady to false and allowDetour to true, and
                        // only the second sets detourReady to true.
                        detourReady = allowDetour;
                        allowDetour = true;
                    }
                }
                // frameSource is replaced in place and the new source builds this same frame, so
                // no tick passes without input.
                if (nextSource != null) {
                    frameSource = nextSource;
                    if (nextSource == this) {
                        beaconIndex++;
                    }
                    return nextSource.nextFrame(sequence);
                }

                // Both orientation arguments get the same angle; move flag 1 is set while the pawn
                // is off the beacon.
                float orientation = position.direction(beacon);

                // move unless we're on the beacon
                int flags = onBeacon ? 0 : 1;

                return createFrame(sequence, orientation, orientation, flags, 0);
            }

            /**
             * Creates an unconstrained frame source.
             */
            public GateFrameSource ()
            {
                this(true);
            }

            /**
             * Creates a frame source with the specified detour-ability.
             */
            public GateFrameSource (boolean allowDetour)
            {
                this.allowDetour = allowDetour;
                detourReady = allowDetour;
            }

            /** Whether detours are allowed from the next beacon on. */
            protected boolean allowDetour;

            /** Whether we may detour when we reach the next beacon. */
            protected boolean detourReady;

            /** The minimum distance when detours are possible. */
            protected static final float MIN_DISTANCE = 6.0f;
        }

        /**
         * A temporary excursion off the main path.
         */
        public final class GateDetourFrameSource
                extends Autopilot<Dungeoneer>.FrameSource
        {
            @Override
            public final InputFrame nextFrame (int sequence)
            {
                // If the detour has run its course, return to the main frame source.
                if (sequence >= endTick) {
                    // Once sequence reaches endTick, a fresh GateFrameSource(false) takes over and
                    // heads back to the current beacon.
                    frameSource = new GateFrameSource(false);
                    return frameSource.nextFrame(sequence);
                }

                Vector2f position = pawn.mH();
                Vector2f beacon = beacons[beaconIndex];

                // Inside stopDistance the heading stays fixed; beyond it the heading changes by
                // r.a over the given range at most once every 400 sequence numbers. nextTurnTick
                // starts at 0, so the first turn can come on the first frame beyond stopDistance.
                if (sequence > nextTurnTick && position.distance(beacon) >= stopDistance) {
                    Randoms r = Randoms.threadLocal();
                    heading = com.garrotia.export.b_2.g.l(
                            heading + r.a(0.7853982F, 2.3561945F));
                    nextTurnTick = sequence + 400;
                }

                // Move flag 1 is set on every frame of the detour.
                return createFrame(sequence, heading, heading, 1, 0);
            }

            /**
             * Creates a new detour frame source.
             */
            public GateDetourFrameSource (float stopDistance, int endTick)
            {
                this.stopDistance = stopDistance;
                this.endTick = endTick;
                // The starting heading comes from getFloat over the given range.
                heading = Randoms.threadLocal().getFloat(6.2831855F);
            }

            /** The distance from the beacon beyond which we stop turning. */
            protected float stopDistance;

            /** The tick at which the detour ends. */
            protected int endTick;

            /** The next tick on which to change directions. */
            protected int nextTurnTick;

            /** The current direction of heading. */
            protected float heading;
        }
    }

    /**
     * Autopilot for the haven.
     */
    public class HavenAutopilot extends Autopilot<Knight>
    {
        protected HavenAutopilot ()
        {
        }

        @Override
        public final void enterScene (int oid, TudeySceneConfig config, TudeySceneModel model)
        {
            super.enterScene(oid, config, model);

            // targets is null when the scene has no portal areas, which leads createFrameSource to
            // the idle source.
            targets = findWaypoints(model);
        }

        /**
         * Returns the centroid of the scene's portals and one random portal as waypoints.
         */
        protected Iterable<Vector2f> findWaypoints (TudeySceneModel model)
        {
            // Takes one point per area named Portals/Portal, from its bounds through mF. The route
            // has two waypoints: the average of those points, then one of them chosen by r.a.
            // Example: points (0,0), (4,0) and (2,6) average to (2,2). With no portals null is
            // returned instead of an empty list, so HavenFrameSource is never built without a
            // first target.
            List<Vector2f> waypoints = Lists.newArrayList();
            Rect area = new Rect();
            Vector2f haven = new Vector2f();
            for (TudeySceneModel.AreaEntry entry :
                model.bc(TudeySceneModel.AreaEntry.class)) {
                if (entry.area == null || !entry.area.getName().equals("Portals/Portal")) {
                    continue;
                }
                entry.getBounds(null, area);
                Vector2f v = area.mF();
                waypoints.add(v);
                haven.addLocal(v);
            }

            if (waypoints.isEmpty()) {
                return null;
            }

            haven.multLocal(1f / waypoints.size());
            return Arrays.asList(haven, Randoms.threadLocal().a(waypoints, null));
        }

        @Override
        protected Autopilot<Knight>.FrameSource createFrameSource ()
        {
            if (targets == null) {
                return super.createFrameSource();
            }
            return new HavenFrameSource(targets);
        }

        @Override
        protected final ProjectXCodes.ClientTimingType moveTimingType ()
        {
            return ClientTimingType.TOWN_MOVED;
        }

        /**
         * Walks the pawn through a list of waypoints, dwelling on each one.
         */
        public class HavenFrameSource
                extends Autopilot<Knight>.FrameSource
        {
            @Override
            public final InputFrame nextFrame (int sequence)
            {
                // Reaching the target (squared distance under 1) starts a dwell count and stepping
                // off resets it. After DWELL_TICKS frames on target the next waypoint is taken; at
                // the last one onRouteComplete fires once, since the counter then passes 40 and
                // never equals it again while the pawn stays.
                Vector2f position = pawn.mH();

                float orientation = position.direction(target);
                boolean onTarget = (position.distanceSquared(target) < 1.0f);

                if (!onTarget) {
                    dwellTicks = 0;

                } else if (++dwellTicks == HavenFrameSource.DWELL_TICKS) {
                    if (!waypoints.hasNext()) {
                        onRouteComplete();
                    } else {
                        target = waypoints.next();
                        dwellTicks = 0;
                    }
                }

                // move unless we're on the target
                int flags = onTarget ? 0 : 1;

                return createFrame(sequence, orientation, orientation, flags, 0);
            }

            /**
             * Creates a new frame source that visits each of the specified waypoints, dwelling on
             * each one for the requisite time.
             */
            public HavenFrameSource (Iterable<Vector2f> waypoints)
            {
                // The first target is taken at once, so the iterable must have at least one
                // element.
                this.waypoints = waypoints.iterator();
                target = this.waypoints.next();
            }

            /**
             * Called when we've stayed at the last waypoint for the requested dwell time.
             */
            protected void onRouteComplete ()
            {
            }

            /** When we get to a waypoint, we will stay there this long. */
            protected static final int DWELL_TICKS = 40;

            /** The list of waypoints. */
            protected Iterator<Vector2f> waypoints;

            /** The current location we're targeting. */
            protected Vector2f target;

            /** The number of ticks we spent on the target location. */
            protected int dwellTicks;
        }

        protected Iterable<Vector2f> targets;
    }

    /**
     * A HavenAutopilot that walks to a shop.
     */
    public final class ShopAutopilot extends HavenAutopilot
    {
        protected ShopAutopilot ()
        {
        }

        @Override
        protected final Iterable<Vector2f> findWaypoints (TudeySceneModel model)
        {
            // scan the scene, find all shops
            List<Vector2f> shops = Lists.newArrayList();
            // Keeps placeables named Character/Stranger/Stranger, merchant whose Actor reference
            // is not Shop/Haven/Exchange, taking x and y from their transform through mQ. The one
            // shop chosen by r.a is the whole route; with none found the portal waypoints are used
            // instead.
            for (TudeySceneModel.PlaceableEntry entry :
                model.bc(TudeySceneModel.PlaceableEntry.class)) {
                if (entry.placeable == null ||
                    !entry.placeable.getName().equals("Character/Stranger/Stranger, merchant")) {
                    continue;
                }

                ConfigReference actorRef =
                    entry.placeable.gU().get("Actor", ConfigReference.class);
                if (actorRef.getName().equals("Shop/Haven/Exchange")) {
                    continue;
                }

                Vector3f vec = entry.transform.mQ();
                shops.add(new Vector2f(vec.x, vec.y));
            }

            if (shops.isEmpty()) {
                return super.findWaypoints(model);
            }

            // pick one!
            return Arrays.asList(Randoms.threadLocal().a(shops, null));
        }

        @Override
        protected final Autopilot<Knight>.FrameSource createFrameSource ()
        {
            if (targets == null) {
                return super.createFrameSource();
            }
            return new ShopFrameSource(targets);
        }

        @Override
        protected final InputFrame createFrame (
                int sequence,
                float theta,
                float phi,
                int flags,
                int actionStamp)
        {
            // pendingSteer, set when the shop route completes, adds flag 4 and sets actionStamp to
            // the sequence on exactly one frame, then is cleared.
            if (pendingSteer) {
                flags |= 4;
                actionStamp = sequence;
                pendingSteer = false;
            }

            return super.createFrame(sequence, theta, phi, flags, actionStamp);
        }

        protected boolean pendingSteer;

        public final class ShopFrameSource extends HavenFrameSource
        {
            @Override
            protected void onRouteComplete ()
            {
                super.onRouteComplete();

                // Marks the next frame built for the steer flag; buying or selling itself starts
                // in PlayerAttributeListener on a sceneDialog change, not here.
                pendingSteer = true;
            }

            public ShopFrameSource (Iterable<Vector2f> waypoints)
            {
                super(waypoints);
            }
        }
    }

    public final class PvpAutopilot extends DungeonAutopilot<LockdownGladiator>
    {
        protected PvpAutopilot ()
        {
        }

        @Override
        public final void enterScene (int oid, TudeySceneConfig config, TudeySceneModel model)
        {
            super.enterScene(oid, config, model);

            // Collects the positions of placeables named for the Lockdown control point; an empty
            // list draws only a warning.
            for (TudeySceneModel.PlaceableEntry entry :
                    model.bc(TudeySceneModel.PlaceableEntry.class)) {
                if (!"Dynamic/PvP/Control Point/Lockdown".equals(entry.placeable.getName())) {
                    continue;
                }
                Vector3f loc = entry.transform.mQ();
                controlPoints.add(new Vector2f(loc.x, loc.y));
            }

            if (controlPoints.isEmpty()) {
                log.warning("Never found the control points!", "who", logId);
            }
        }

        @Override
        protected final Autopilot<LockdownGladiator>.FrameSource createFrameSource ()
        {
            return new PvpIdleFrameSource(this);
        }

        @Override
        protected final ProjectXCodes.ClientTimingType moveTimingType ()
        {
            return ClientTimingType.PVP_MOVED;
        }

        protected final GameState currentGameState ()
        {
            // The state is read from the party through Lifecycle$1.a; a null result counts as
            // PRE_GAME.
            ArenaPartyObject arenaPartyObj = Lifecycle$1.a(
                    party, ArenaPartyObject.class);
            return (arenaPartyObj == null ? GameState.PRE_GAME : arenaPartyObj.state);
        }

        public final class PvpFrameSource
                extends Autopilot<LockdownGladiator>.FrameSource
        {
            protected final void pickControlPoint ()
            {
                // Picks, by r.a, among the control points other than the current target, then lets
                // a new control point timer be scheduled.
                target = Randoms.threadLocal().a(
                        Iterables.filter(controlPoints,
                                Predicates.not(Predicates.equalTo(target))),
                        null);
                respawnScheduled = false;
            }

            @Override
            public final InputFrame nextFrame (int sequence)
            {
                // In POST_GAME a PostGameFinishTimer is scheduled with a delay from r.n(1000,
                // 10000), and the source switches to idle so the timer is scheduled only once.
                if (currentGameState() == GameState.POST_GAME) {
                    final int delay = Randoms.threadLocal().n(1000, 10000);

                    new PostGameFinishTimer(this, runQueue)
                            .schedule(delay);

                    frameSource = new IdleFrameSource();
                    return frameSource.nextFrame(sequence);
                }

                final Vector2f position = pawn.mH();
                final boolean onTarget = (position.distanceSquared(target) < 1.0f);

                // On reaching the target a ControlPointTimer is scheduled once, after r.n(5, 15)
                // times 1000; respawnScheduled stops later frames on the point from scheduling
                // more until pickControlPoint clears it.
                if (onTarget && !respawnScheduled) {
                    respawnScheduled = true;
                    final int respawnSecs = Randoms.threadLocal().n(5, 15);
                    new ControlPointTimer(this, runQueue)
                            .schedule(respawnSecs * 1000);
                }

                final float orientation = position.direction(target);

                // The pawn moves while off the point; on the point, flag 4 is set when
                // getProbability(0.05) comes up true.
                int flags = 0;
                if (!onTarget) {
                    flags = 1; // move
                } else if (Randoms.threadLocal().getProbability(0.05)) {
                    flags = 4;
                }

                return createFrame(sequence, orientation, orientation, flags, 0);
            }

            public PvpFrameSource ()
            {
                // The first target is chosen on construction; target is still null then, so the
                // filter excludes no control point.
                pickControlPoint();
            }

            /** The autopilot this source belongs to. */
            final PvpAutopilot autopilot = PvpAutopilot.this;

            protected Vector2f target;
            protected boolean respawnScheduled;
        }

        protected List<Vector2f> controlPoints = Lists.newArrayList();
    }

    /**
     * A result listener that times its request.
     */
    public class TimedResult<T>
        extends Resulting<T>
    {
        public TimedResult (ProjectXCodes.ClientTimingType type)
        {
            // The timer starts in the constructor, so the result must be created just before its
            // request is sent.
            super(type.toString());
            this.type = type;
            PseudoPlayer.this.startTiming(this.type);
        }

        public final TimedResult<T> finishOnFailure ()
        {
            finishOnError = true;
            return this;
        }

        public final TimedResult<T> finishOnAnyResult ()
        {
            finishOnSuccess = true;
            finishOnError = true;
            return this;
        }

        @Override
        public void b (Exception cause)
        {
            // The Exception override ends the timer with the exception's message, defers to
            // Resulting, then finishes the action if finishOnFailure or finishOnAnyResult was set.
            PseudoPlayer.this.endTiming(type, cause.getMessage());

            super.b(cause);

            if (finishOnError) {
                PseudoPlayer.this.finishAction();
            }
        }

        @Override
        public void ag (T result)
        {
            // The result override leaves the timer running; AutoEndTimedResult ends it, while
            // timers such as GATE_ENTER are ended by the later zone move.
            super.ag(result);

            if (finishOnSuccess) {
                PseudoPlayer.this.finishAction();
            }
        }

        private boolean finishOnError;
        private boolean finishOnSuccess;
        protected ProjectXCodes.ClientTimingType type;
    }

    public class AutoEndTimedResult<T>
        extends TimedResult<T>
    {
        public AutoEndTimedResult (ProjectXCodes.ClientTimingType type)
        {
            super(type);
        }

        @Override
        public void ag (T result)
        {
            // The timer ends with no error before the superclass handling, so the finishAction
            // queued by finishOnAnyResult runs after the timer is closed.
            PseudoPlayer.this.endTiming(type, null);
            super.ag(result);
        }
    }

    public final class PlayerAttributeListener
            implements com.garrotia.presents.dobj.c_2
    {
        @Override
        public void a (AttributeChangedEvent event)
        {
            // A partyOid change resubscribes to the new party, with 0 clearing it. A sceneDialog
            // change holding a ShopDialogInfo buys or sells according to the current action and is
            // ignored otherwise.
            String name = event.getName();
            if ("partyOid".equals(name)) {
                subscribeParty(event.getIntValue());
            } else if ("sceneDialog".equals(name)) {
                ShopDialogInfo info = Lifecycle$1.a(
                        event.getValue(), ShopDialogInfo.class);
                if (info != null) {
                    switch (currentAction) {
                    case SHOP_BUY:
                        buyFromShop(info);
                        break;

                    case SHOP_SELL:
                        sellToShop(info);
                        break;

                    default:
                        break;
                    }
                }
            }
        }

        protected PlayerAttributeListener ()
        {
        }
    }

    public final class PendingFloorListener
            implements com.garrotia.presents.dobj.c_2
    {
        protected PendingFloorListener ()
        {
        }

        /** The player whose party this listens to. */
        final PseudoPlayer player = PseudoPlayer.this;

        public final void a (AttributeChangedEvent event)
        {
            // Any change to pendingFloorName schedules a DescendVoteTimer after 500.
            if ("pendingFloorName".equals(event.getName())) {
                (new DescendVoteTimer(this, runQueue)).schedule(500L);
            }
        }
    }

    /**
     * Shared by every player in the JVM and created by the first constructor call.
     */
    public static U log;

    private static U timingLog;

    /**
     * The player's posted steps and timers run through this queue; shutdown stops it.
     */
    protected com.samskivert.util.d runQueue;

    /** The bot script. */
    private String scriptText;

    /** A BufferedReader for the script. */
    private BufferedReader scriptReader;

    /** The client. */
    protected Client client;

    /** Identifies this player in the logs. */
    protected String logId;

    /** The current action being executed. */
    protected Action currentAction;

    /** The number of repetitions of the current task to go. */
    protected int actionCount;

    /** The number of sessions we have left in this run, until we disconnect. */
    private int sessionsLeft;

    /** Are we shut down? */
    protected boolean stopped;

    /** Are we logging off intentionally? */
    private boolean expectedLogoff;

    /**
     * At most one autopilot exists at a time: moveToZone and onLogoff end the current one before
     * anything new starts.
     */
    private Autopilot autopilot;

    /** Whether a move to another server is under way (its reconnect is not timed as a logon). */
    protected boolean switchingServers;

    /** If we're waiting for PvP to load, there might be a timer around somewhere. */
    protected com.samskivert.util.E pvpWaitTimer;

    /** Callback on shutdown. */
    private Runnable shutdownCallback;

    private com.garrotia.whirled.zone.a.f zoneObserver;

    private m placeObserver;

    private ProjectXReceiver clientListener;

    /** Start times of the running timers. */
    private Map<ProjectXCodes.ClientTimingType, Long> timings;

    /** The subscriber for our party, if any. */
    private com.garrotia.presents.b.c_2<PartyObject> partySubscriber;

    /** The party object. */
    protected PartyObject party;

    /**
     * Base for the reconnect poll in onLogoff; noteRejected is overridden to do nothing.
     */
    public abstract static class ReconnectWait
            extends com.samskivert.util.E
    {
        public ReconnectWait (al queue)
        {
            super(queue);
        }

        @Override
        protected void noteRejected ()
        {
            // nothing
        }
    }

    /**
     * Boundaries fall every period from startDate. Before startDate the next boundary is startDate
     * itself and the previous one is 0. Example: startDate 100, period 60, time 250: (250 - 100) %
     * 60 = 30, so the previous boundary is 220 and the next is 280; time 220 itself gives 220 and
     * 280.
     */
    public static long nextBoundary (long startDate, long period, long time, boolean next)
    {
        if (time < startDate) {
            return next ? startDate : 0;
        }

        // The last boundary at or before time, plus the period if next is true.
        return (time - (time - startDate) % period) + (next ? period : 0);
    }

    public static long localMillis (long date)
    {
        return zonedCalendar(date).fI().fJ();
    }

    public static long offsetAdjusted (long start, long compare)
    {
        // Shifts start by the difference in DST offset between the two instants: the DST_OFFSET
        // read for start is added and the one read for compare subtracted, so the result equals
        // start when both share the same offset.
        return start +
                    PseudoPlayer.zonedCalendar(start).get(Calendar.DST_OFFSET) -
                    PseudoPlayer.zonedCalendar(compare).get(Calendar.DST_OFFSET);
    }

    public static com.samskivert.util.g zonedCalendar (long time)
    {
        return com.samskivert.util.g.a(TIME_ZONE).n(time);
    }

    /**
     * Returns the number of the game day holding the given time: whole days since the epoch in
     * the game's time zone.
     */
    public static long getDay (long time)
    {
        // Adds the zone's total offset at that instant, daylight saving included, before dividing,
        // so the day turns over at local midnight. Integer division rounds toward zero, so the
        // local day just before the epoch also yields 0.
        return (time + TIME_ZONE.getOffset(time)) / MILLISECONDS_IN_DAY;
    }

    /** The time zone of the game's days. */
    public static final java.util.TimeZone TIME_ZONE = java.util.TimeZone.getDefault();

    public static String formatCount (int num)
    {
        // Locale.US fixes the grouping separator to a comma whatever the JVM locale: 1234567 gives
        // 1,234,567 and -1234 gives -1,234.
        return String.format(Locale.US, "%,d", num);
    }

    /** Same as {@link #formatCount}. */
    public static String formatAmount (int num)
    {
        return formatCount(num);
    }

    /** Same as {@link #formatCount}. */
    public static String formatNumber (int num)
    {
        return formatCount(num);
    }

    /** Same as {@link #formatCount}. */
    public static String formatPrice (int num)
    {
        return formatCount(num);
    }

    /** Same as {@link #formatCount}. */
    public static String formatCrowns (int num)
    {
        return formatCount(num);
    }

    /** Same as {@link #formatCount}. */
    public static String formatPrestige (int num)
    {
        return formatCount(num);
    }

    public static String beforeBar (String input)
    {
        if (input == null) {
            return null;
        }

        // Returns text before the first bar; null stays null and text without a bar comes back
        // whole. Example: 'a|b|c' gives 'a'.
        int bar = input.indexOf('|');
        return (bar == -1 ? input : input.substring(0, bar));
    }

    public static String afterBar (String input)
    {
        if (input == null) {
            return null;
        }

        // Returns text after the last bar, or an empty string when there is none. Example: 'a|b|c'
        // gives 'c'.
        int bar = input.lastIndexOf('|');
        return (bar == -1 ? "" : input.substring(bar + 1));
    }

    /**
     * Leaves client, runQueue, timings and the observers null.
     */
    public PseudoPlayer ()
    {
    }
}
