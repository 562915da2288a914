/*
 * Runs matchmaking, entry fees, payouts and leaderboard scoring for PvP games across peer nodes. A
 * client signs up through the node it is connected to, which charges and holds the fee in a
 * per-player record and then forwards the signup to the lead node's peer service, or to its own
 * peer methods when it has no lead node reference. The node running the queue keeps the waiting
 * lists and start countdowns; when a game fills or a countdown expires it creates an arena party
 * and broadcasts node actions, so each node settles fees for its own players and moves them into
 * the party. Finished games come back through gameResults, which sets ranks, crowns and daily
 * points, while leaderboard and status changes are pushed to every node's PvpObject. A lead
 * interval awards weekly prizes, and any lead change refunds all held fees and rebuilds the queue
 * state.
 */
package com.garrotia.projectx.pvp.server;

import com.google.common.base.Function;
import com.google.common.base.Objects;
import com.google.common.collect.HashMultimap;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.SetMultimap;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Injector;
import com.google.inject.Singleton;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.jdbc.RepositoryListenerUnit;
import com.samskivert.jdbc.RepositoryUnit;
import com.samskivert.util.Calendars;
import com.samskivert.util.CollectionUtil;
import com.samskivert.util.Interval;
import com.samskivert.util.Invoker;
import com.samskivert.util.Randoms;
import com.samskivert.util.ResultListener;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.server.SpeakUtil;
import com.garrotia.math.FloatMath;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EventListener;
import com.garrotia.presents.dobj.ObjectDeathListener;
import com.garrotia.presents.dobj.ObjectDestroyedEvent;
import com.garrotia.presents.peer.data.NodeObject;
import com.garrotia.presents.peer.server.PeerManager;
import com.garrotia.presents.peer.server.PeerNode;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.presents.util.ResultAdapter;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.arena.server.ArenaParty;
import com.garrotia.projectx.dungeon.arena.server.ArenaPartyHost;
import com.garrotia.projectx.dungeon.server.DungeonManager;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.peer.data.ProjectXNodeObject;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.peer.server.util.NodePlayerTransfer;
import com.garrotia.projectx.pvp.Log;
import com.garrotia.projectx.pvp.data.Leaderboard;
import com.garrotia.projectx.pvp.data.PlayerRank;
import com.garrotia.projectx.pvp.data.PvpConfig;
import com.garrotia.projectx.pvp.data.PvpGame;
import com.garrotia.projectx.pvp.data.PvpKey;
import com.garrotia.projectx.pvp.data.PvpLanguageKey;
import com.garrotia.projectx.pvp.data.PvpMarshaller;
import com.garrotia.projectx.pvp.data.PvpObject;
import com.garrotia.projectx.pvp.data.PvpPayout;
import com.garrotia.projectx.pvp.data.PvpPeerMarshaller;
import com.garrotia.projectx.pvp.data.PvpPlayer;
import com.garrotia.projectx.pvp.server.persist.DailyScoreRecord;
import com.garrotia.projectx.pvp.server.persist.PvpRepository;
import com.garrotia.projectx.server.KnightManager;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ProjectXEventLogger;
import com.garrotia.projectx.uplink.data.SystemSender;
import com.garrotia.projectx.uplink.server.UplinkManager;
import com.garrotia.projectx.util.DeploymentConfig;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;
import com.garrotia.whirled.zone.util.ZoneUtil;

import java.util.Arrays;
import java.util.Calendar;
import java.util.Collections;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * Client-facing methods (PvpProvider) run on the player's own node and work with _payments; peer
 * methods (PvpPeerProvider) work with _waiters, _signups and _starters, which exist only when the
 * last leadNodeChanged call got a null lead node.
 */
@Singleton
public class PvpManager
    implements PvpProvider, PvpPeerProvider, ProjectXPeerManager.LeadNodeObserver
{
    /**
     * Broadcast by updateWaiters so that every node copies the queue node's waiter count for one
     * game into its own PvpObject status set.
     */
    public static class UpdateStatusAction extends PeerManager.NodeAction
    {
        protected PvpObject.Status _status;

        /**
         * Transient, so it is not carried with the action; each node that runs the action supplies
         * its own manager by injection.
         */
        @Inject protected transient PvpManager _pvpmgr;

        public UpdateStatusAction (PvpObject.Status status)
        {
            _status = status;
        }

        public UpdateStatusAction ()
        {
        }

        @Override
        public boolean isApplicable (NodeObject nodeObj)
        {
            return true;
        }

        @Override
        protected void execute ()
        {
            _pvpmgr.getPvpObject().updateStatus(_status);
        }
    }

    /**
     * Sent from gameResults with the new daily totals that may reach the top list; each node
     * merges them into its own board through integrateLeaderboard.
     */
    public static class UpdateLeaderboardAction extends PeerManager.NodeAction
    {
        public UpdateLeaderboardAction (PvpKey key, Iterable<Leaderboard.Entry> entries)
        {
            _key = key;
            _entries = Iterables.toArray(entries, Leaderboard.Entry.class);
        }

        public UpdateLeaderboardAction ()
        {
        }

        @Override
        public boolean isApplicable (NodeObject nodeObj)
        {
            return true;
        }

        @Override
        protected void execute ()
        {
            _pvpmgr.integrateLeaderboard(_key, Arrays.asList(_entries));
        }

        protected PvpKey _key;
        protected Leaderboard.Entry[] _entries;

        @Inject protected transient PvpManager _pvpmgr;
    }

    /**
     * Sent after awardPrizes has cleared the stored scores, so every node reloads its boards from
     * the repository.
     */
    public static class ReloadLeaderboardsAction extends PeerManager.NodeAction
    {
        @Override
        public boolean isApplicable (NodeObject nodeObj)
        {
            return true;
        }

        @Override
        protected void execute ()
        {
            _pvpmgr.loadLeaderboards();
        }

        @Inject protected transient PvpManager _pvpmgr;
    }

    /**
     * Broadcast by startGame; on each node gameIsStarting settles the fees of the listed players
     * connected there and moves them into the party whose oid is given, hosted on the named node.
     */
    public static class GameStartAction extends PeerManager.NodeAction
    {
        public GameStartAction (String nodeName, int partyOid, Iterable<Name> players,
            PvpLanguageKey key)
        {
            _nodeName = nodeName;
            _partyOid = partyOid;
            _players = Iterables.toArray(players, Name.class);
            _key = key;
        }

        public GameStartAction ()
        {
        }

        @Override
        public boolean isApplicable (NodeObject nodeObj)
        {
            return true;
        }

        @Override
        protected void execute ()
        {
            _pvpmgr.gameIsStarting(_nodeName, _partyOid, _players, _key);
        }

        protected String _nodeName;
        protected int _partyOid;
        protected Name[] _players;
        protected PvpLanguageKey _key;

        @Inject protected transient PvpManager _pvpmgr;
    }

    /**
     * Registers the PvpObject and the client service and fills games and statuses through
     * resetGames, so they exist before init. The peer manager arrives as a parameter because Guice
     * sets the injected fields only after the constructor returns.
     */
    @Inject
    public PvpManager (PersistenceContext ctx, PresentsDObjectMgr omgr, InvocationManager invmgr,
        ProjectXPeerManager peermgr)
    {
        _peermgr = peermgr;

        omgr.registerObject(_pvpobj = new PvpObject());
        _pvpobj.pvpService = invmgr.registerProvider(this, PvpMarshaller.class);

        resetGames();
    }

    /**
     * Wires the lead node observer, config listener, leaderboard load and peer service, and it
     * must run before any signup. It ends with leadNodeChanged so the queue maps are created, or
     * the remote status is fetched, for the current lead.
     */
    public void init (Injector injector)
    {
        _partyHost.init();

        _peermgr.addLeadNodeObserver(this);
        _adminmgr.getPvpConfigObject().addListener(_cfgListener);

        readConfig();
        loadLeaderboards();

        ProjectXNodeObject nodeobj = (ProjectXNodeObject)_peermgr.getNodeObject();
        // Without a node object, _nodeName stays null and no peer service is registered on this
        // node.
        if (nodeobj != null) {
            _nodeName = nodeobj.nodeName;
            nodeobj.setPvpPeerService(
                injector.getInstance(InvocationManager.class)
                    .registerProvider(this, PvpPeerMarshaller.class));
        }

        // Every node registers this interval, but only the node that reports itself as lead awards
        // prizes on expiry; all nodes reschedule regardless.
        _peermgr.addLeadInterval(new ProjectXPeerManager.LeadInterval(_omgr) {
            @Override public void expired () {
                if (_peermgr.isLeadNode()) {
                    awardPrizes();
                }
                schedule();
            }

            @Override public void schedule () {
                // Midnight on Monday of the current calendar week, plus seven days; which week
                // counts as current follows Calendar's first-day-of-week setting.
                schedule(Calendars.now().zeroTime()
                                    .set(Calendar.DAY_OF_WEEK, Calendar.MONDAY)
                                    .addDays(7)
                                    .toDate());
            }
        });
        leadNodeChanged(_peermgr.getLeadNode());
    }

    // from LeadNodeObserver
    public void leadNodeChanged (PeerNode leadNode)
    {
        Log.log.debug("PvpManager.leadNodeChanged", "leadNode", leadNode);
        // Signups made under the previous arrangement are dropped: each held fee is refunded, and
        // if this node held the queue its countdowns and maps are cleared. This must run before
        // the maps are replaced or nulled below.
        cancelAndRefundAll();
        if (leadNode != null) {
            // Another node holds the queue: the local maps are dropped and this node's status set
            // is replaced with the one that node reports.
            _starters = null; _waiters = null; _signups = null;
            ((ProjectXNodeObject)leadNode.nodeobj).pvpPeerService.getStatus(
                new InvocationService.ResultListener() {
                public void requestProcessed (Object result) {
                    @SuppressWarnings("unchecked") DSet<PvpObject.Status> status =
                        (DSet<PvpObject.Status>)result;
                    _pvpobj.setStatus(status);
                }
                public void requestFailed (String reason) {
                    Log.log.warning("Could not request gameInfo from lead node",
                        "reason", reason);
                }
            });

        }
        else {
            // No lead node reference: this node keeps the queue itself, and the client signUp and
            // withdraw paths call the peer methods directly.
            _starters = Maps.newHashMap();
            _waiters = HashMultimap.create();
            _signups = HashMultimap.create();
        }
    }

    public PvpObject getPvpObject ()
    {
        return _pvpobj;
    }

    /**
     * Expects players in finishing order, best first, since ranks come from comparing neighbours
     * in list order. Crowns are granted at once, and the daily score update runs on the invoker
     * with rl notified when it completes.
     */
    public void gameResults (
        PvpConfig config, List<PvpPlayer> players, final ResultListener<Void> rl)
    {
        assignRanksAndPayouts(config, players);

        List<Integer> knightIds = Lists.newArrayListWithCapacity(players.size());
        for (PvpPlayer player : players) {
            if (player.payout > 0) {
                String msg = MessageBundle.compose("m.winnings",
                    MessageBundle.taint(String.valueOf(player.payout)),
                    config.key.getName());
                _knightmgr.grantCrowns(player.name, player.payout, "pvp", msg);
            }
            // Scanning stops at the first player whose knightId is 0. That player has already been
            // paid above, but from here on only the players before it are scored, and later
            // players are neither paid nor scored.
            if (player.knightId == 0) {
                players = players.subList(0, knightIds.size());
                break;
            }
            knightIds.add(player.knightId);
        }

        final List<PvpPlayer> valid = players;
        final PvpKey key = config.key;

        // The event lists only the knight ids gathered before any zero id.
        _evlog.log(new PvpEvent.GameEnd(config.key, knightIds));

        _invoker.postUnit(new RepositoryListenerUnit<Void>("pvpGameResult", rl) {
            @Override public Void invokePersistResult () {
                // Each scored player's record is used directly below, so getScores must return one
                // record for every id passed.
                Map<Integer, DailyScoreRecord> scores =
                    _pvprepo.getScores(key, knightIds);
                // The cap scales with game size: 8 players give the full 40, and 4 players give 40
                // * 4 / 8 = 20.
                float maxPoints = MAX_POINTS * (valid.size() / (float)MAX_POINTS_PLAYERS);
                int nn = valid.size();
                for (int ii = 0; ii < nn; ii++) {
                    PvpPlayer player = valid.get(ii);
                    DailyScoreRecord rec = scores.get(player.knightId);
                    // find the first player that this one beat
                    int beatIdx;
                    // beatIdx ends at the first later player with a different rank, so a whole tie
                    // group is scored as if it finished at its last position.
                    for (beatIdx = ii+1; beatIdx < nn; beatIdx++) {
                        // players tied with this one were not beaten
                        if (player.rank != valid.get(beatIdx).rank) {
                            break;
                        }
                    }
                    // a player who beat nobody gets a single point
                    int points;
                    // Players in the last rank group beat nobody and get 1 point. With a single
                    // player this branch always applies, so the nn - 1 divisor below is never
                    // zero.
                    if (beatIdx == nn) {
                        points = 1;
                    } else {
                        // see how many new players we beat
                        int newBeats = 0;
                        for (int jj = beatIdx; jj < nn; jj++) {
                            // knightsBeat holds the ids already beaten in today's record, so add
                            // returns false for repeat victims and only first-time wins count
                            // toward newBeats.
                            if (rec.knightsBeat.add(knightIds.get(jj))) {
                                newBeats++;
                            }
                        }

                        // score-based points, 1.0 for first place, 0.0 for last
                        float rankPoints = maxPoints * (1 - ((float) (beatIdx-1) / (nn-1)));

                        // multiply points by boost based on percentage of new players we beat
                        float adjustment = 0.5f + (0.5f * newBeats / (nn - beatIdx));

                        // guarantee at least a point if we're here
                        points = Math.max(1, Math.round(adjustment * rankPoints));
                    }

                    // With 4 players at distinct ranks and maxPoints 20, the winner has beatIdx 1
                    // and rankPoints 20; beating all three for the first time today gives an
                    // adjustment of 1.0 and 20 points, while beating only repeat victims gives 0.5
                    // and 10 points. Second place gets rankPoints 20 * (1 - 1/3), about 13.3.
                    player.dailyPoints = points;
                    // The leaderboard entry carries the knight's running total in the record, not
                    // just this game's points.
                    rec.points += points;

                    _entries.add(new Leaderboard.Entry(player.name.toString(), rec.points));
                }

                _pvprepo.storeScores(scores.values());

                return null;
            }

            @Override public void handleSuccess () {
                super.handleSuccess();

                // remove entires that won't make it onto the leaderboard
                Leaderboard.Entry[] existing = _pvpobj.leaderboards.get(key).entries;
                // Trimming happens only when the board is full. The last entry is treated as the
                // lowest listed one, and new entries that sort after it could not enter the top
                // list, so they are not broadcast.
                if (existing.length == TOP_RANKED) {
                    Leaderboard.Entry least = existing[existing.length - 1];
                    for (int ii = _entries.size() - 1; ii >= 0; ii--) {
                        if (least.compareTo(_entries.get(ii)) < 0) {
                            _entries.remove(ii);
                        }
                    }
                }

                if (!_entries.isEmpty()) {
                    // Only non-empty updates are sent; every node, this one included, applies them
                    // through integrateLeaderboard.
                    _peermgr.invokeNodeAction(new UpdateLeaderboardAction(key, _entries));
                }
            }

            protected List<Leaderboard.Entry> _entries = Lists.newArrayList();
        });
    }

    // from PvpProvider
    public void getRanks (ClientObject caller, final InvocationService.ResultListener rl)
        throws InvocationException
    {
        // Loads the caller's rank for every configured game key on the invoker thread;
        // ResultAdapter passes the map or the failure to the client listener.
        final int knightId = ((PlayerObject) caller).knightId;
        _invoker.postUnit(new RepositoryListenerUnit<Map<PvpKey, PlayerRank>>(new ResultAdapter(rl)) {
            @Override public Map<PvpKey, PlayerRank> invokePersistResult () {
                return _pvprepo.loadRanks(knightId, CONFIGS.keySet());
            }
        });
    }

    // from PvpProvider
    public void signUp (ClientObject caller, final PvpKey key,
        final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        // Unknown game keys fail with the generic internal error through precondition.
        PvpConfig cfg = _pvpobj.games.get(key);
        precondition(cfg != null);

        final PlayerObject plobj = (PlayerObject) caller;
        final Integer oid = plobj.getOid();
        final Name name = plobj.knight;

        // make sure they're not up for the same game again
        if (plobj.pvpSignups.containsKey(key)) {
            // A second signup for the same key is refused on this node before any fee is taken.
            throw new InvocationException("m.internal_error");
        }

        // make sure their gear qualifies for this game
        if (!cfg.gearQualifies(_cfgmgr, plobj)) {
            throw new InvocationException("m.internal_error");
        }

        // Records are keyed by the player object's oid; a new record is stored only after the
        // charge below succeeds, so a failed first signup leaves no record behind.
        PaymentRecord payment = _payments.get(oid);
        boolean firstReg = (payment == null);
        if (firstReg) {
            payment = new PaymentRecord(plobj.knight);
        }

        // Held crowns always equal the highest fee among the player's signups, so only the
        // difference is charged. For example, with 100 held, a 300 fee takes 200 more, while a 50
        // fee takes nothing.
        int crownsToTake = Math.max(0, cfg.fee - payment.crowns);

        // The crown change and the signup entry are sent as one transaction. The finally block
        // commits even when the insufficient-crowns exception is thrown, and at that point neither
        // change has been made.
        plobj.startTransaction();
        try {
            if (crownsToTake > 0) {
                if (plobj.crowns < crownsToTake) {
                    throw new InvocationException("m.nsf_crowns");
                }
                payment.crowns += crownsToTake;
                plobj.adjustCrowns(-crownsToTake);
            }
            plobj.addToPvpSignups(cfg);

        } finally {
            plobj.commitTransaction();
        }

        // Only the first registration adds the listener, so a player with several signups has one
        // listener, which cancel or gameIsStarting removes.
        if (firstReg) {
            plobj.addListener(_playerListener);
            _payments.put(oid, payment);
        }

        InvocationService.ResultListener rl = new InvocationService.ResultListener() {
            public void requestProcessed (Object result) {
                cl.requestProcessed();
                // TRUE means a countdown was already running for this game; a signup that starts a
                // countdown gets false here because check messages all waiters itself.
                if (Boolean.TRUE.equals(result)) {
                    SpeakUtil.sendInfo(plobj, "pvp",
                            MessageBundle.compose("m.start_soon", key.getName()));
                }
                _evlog.log(new PvpEvent.Signup(plobj.knightId, key));
            }

            public void requestFailed (String reason) {
                // If the queue side rejects the signup, the local entry is undone and crowns above
                // the remaining highest fee are returned, without a message.
                cancel(oid, cfg, false);
                cl.requestFailed(reason);
            }
        };
        PeerNode leadNode = _peermgr.getLeadNode();
        PvpLanguageKey lkey = new PvpLanguageKey(key,
            plobj.getLocal(PlayerLocal.class).credentials.language);
        // The language from the player's credentials is part of the queue key, so players are
        // queued separately per language.
        if (leadNode == null) {
            signUp(null, name, lkey, rl);
        }
        else {
            ((ProjectXNodeObject)leadNode.nodeobj).pvpPeerService.signUp(name, lkey, rl);
        }
    }

    // from PvpProvider
    public void withdraw (ClientObject caller, PvpKey key, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PvpConfig cfg = _pvpobj.games.get(key);
        precondition(cfg != null);

        // Withdraws from one game; failures such as having no payment record reach cl through
        // removePlayer.
        removePlayer(caller.getOid(), caller.getLocal(PlayerLocal.class).credentials.language,
            cfg, false, cl);
    }

    // from PvpPeerProvider
    public void getStatus (ClientObject node, InvocationService.ResultListener rl)
        throws InvocationException
    {
        // Lets another node copy this node's status set after a lead change.
        rl.requestProcessed(_pvpobj.status);
    }

    // from PvpPeerProvider
    public void signUp (ClientObject node, Name name, PvpLanguageKey key,
        InvocationService.ResultListener rl)
        throws InvocationException
    {
        // The put returns false when this name already holds this key, so duplicates are refused
        // before any queue state changes.
        if (!_signups.put(name, key)) {
            throw new InvocationException("e.already_signed_up");
        }

        boolean startSoon = false;
        // A player already counted for a game with a running countdown is only recorded in
        // _signups; check re-adds them to this list if that countdown collapses.
        if (!inPending(name)) {
            _waiters.put(key, name);
            updateWaiters(key);
            startSoon = check(key);
        }

        // Carries check's result: true only when a countdown was already running for this key.
        rl.requestProcessed(startSoon);
    }

    // from PvpPeerProvider
    public void withdraw (
        ClientObject node, Name name, PvpLanguageKey key, InvocationService.ResultListener rl)
        throws InvocationException
    {
        // A null key withdraws from every game, which is how removePlayer handles disconnects and
        // zone changes. signups is a live view of the multimap.
        Set<PvpLanguageKey> signups = _signups.get(name);
        Set<PvpLanguageKey> toRemove;
        boolean all;

        if (key == null) {
            if (signups.isEmpty()) {
                throw new InvocationException("e.not_signed_up");
            }
            // copy, since the signups view changes as we remove
            toRemove = Sets.newHashSet(signups);
            all = true;

        } else {
            if (!signups.contains(key)) {
                throw new InvocationException("e.not_signed_up");
            }

            toRemove = Collections.singleton(key);
            // all is true when this removal leaves the player with no signups.
            all = toRemove.equals(signups);
        }

        // The reply goes out before the queue changes below, so later check calls cannot affect
        // what the caller is told.
        rl.requestProcessed(all);

        // Each removal may drop a game below its minimum, so check runs per key and may cancel a
        // countdown and spread its waiters out.
        for (PvpLanguageKey rmKey : toRemove) {
            _waiters.remove(rmKey, name);
            _signups.remove(name, rmKey);

            updateWaiters(rmKey);
            check(rmKey);
        }

        // A player taken off other lists while the withdrawn game was counting down is put back on
        // the remaining games, of which signups now holds only those still signed.
        if (!inPending(name)) {
            for (PvpLanguageKey oKey : signups) {
                // Games the player is still waiting on are skipped.
                if (!_waiters.put(oKey, name)) {
                    continue;
                }

                updateWaiters(oKey);
                // Stop once a game they joined is counting down or has started, since a committed
                // player must not stay on other lists.
                if (check(oKey) || _starters.containsKey(oKey)) {
                    return;
                }
                if (!_waiters.containsEntry(oKey, name)) {
                    // they were pulled into a game that started
                    return;
                }
            }
        }
    }

    /**
     * True when the name is counted for a game whose countdown is running; such players are kept
     * off every other waiting list.
     */
    protected boolean inPending (Name name)
    {
        for (PvpLanguageKey starterKey : _starters.keySet()) {
            if (_waiters.containsEntry(starterKey, name)) {
                return true;
            }
        }
        return false;
    }

    /**
     * Called when the waiters set for a game changes.
     */
    protected boolean check (PvpLanguageKey key)
    {
        // Handles three changes: reaching maxPlayers starts the game at once; reaching minPlayers
        // starts a countdown and commits its waiters; dropping below minPlayers cancels the
        // countdown and spreads its waiters back out. It returns true only when a countdown was
        // already running and stays running.
        Set<Name> waiters = _waiters.get(key);
        PvpConfig cfg = _pvpobj.games.get(key.pvpKey);

        // A full game starts immediately and false is returned, because startGame has already
        // cleared the countdown and the players.
        if (waiters.size() == cfg.maxPlayers) {
            startGame(key);
            return false;
        }

        Interval interval = _starters.get(key);
        boolean rightSize = (waiters.size() >= cfg.minPlayers);
        // Nothing changed: either enough players with a countdown running (true), or too few with
        // none (false).
        if (rightSize == (interval != null)) {
            return interval != null;
        }

        Set<PvpLanguageKey> thisKey = Collections.singleton(key);
        Set<PvpLanguageKey> otherKeys = Sets.newHashSet();

        if (interval == null) {
            // this means we're now the first in line to start

            interval = new Interval(_omgr) {
                @Override public void expired () {
                    startGame(key);
                }
            };
            // The delay is given in seconds and converted to milliseconds; on expiry the game
            // starts with whoever is still waiting.
            interval.schedule(WAIT_FOR_MAX_PLAYERS * 1000L);
            _starters.put(key, interval);
            _knightmgr.sendInfo(waiters, "pvp", MessageBundle.compose("m.start_soon",
                key.pvpKey.getName()));

            // remove from the wait list for every other key, any shared individuals
            waiters = Sets.newHashSet(waiters);

            // The copy of the key set lets entries be removed from _waiters while looping, and
            // every key that lost someone is recorded for a count update.
            Set<PvpLanguageKey> oKeys = Sets.newHashSet(
                Sets.difference(_waiters.keySet(), thisKey));
            for (PvpLanguageKey oKey : oKeys) {
                for (Name waiter : waiters) {
                    if (_waiters.remove(oKey, waiter)) {
                        otherKeys.add(oKey);
                    }
                }
            }

        } else {
            // Fewer than minPlayers remain, so the countdown is dropped and each remaining waiter
            // is placed back on other games.
            _knightmgr.sendInfo(waiters, "pvp", MessageBundle.compose("m.start_delayed",
                key.pvpKey.getName()));
            interval.cancel();
            _starters.remove(key);

            // The list is copied because check on another key can start a game, and startGame
            // removes its players from this key's live waiter set.
            for (Name waiter : Lists.newArrayList(waiters)) {
                Set<PvpLanguageKey> otherSignups = Sets.difference(_signups.get(waiter), thisKey);
                otherKeys.addAll(otherSignups);

                // if they can get into a game starting soon then only put them in that
                Set<PvpLanguageKey> startingSoon = Sets.intersection(otherSignups, _starters.keySet());
                if (!startingSoon.isEmpty()) {
                    // If any other game the player signed up for is counting down, the player
                    // joins one chosen at random and no others.
                    PvpLanguageKey oKey = Randoms.threadLocal().pick(startingSoon, null);
                    _waiters.put(oKey, waiter);
                    check(oKey);
                    continue;
                }

                // otherwise add them to their other games until one is starting or takes them
                for (PvpLanguageKey oKey : otherSignups) {
                    _waiters.put(oKey, waiter);
                    check(oKey);
                    // The loop continues only while this game has no countdown and still lists the
                    // waiter; otherwise they are committed or gone, and the loop stops.
                    if (!_starters.containsKey(oKey) && _waiters.containsEntry(oKey, waiter)) {
                        continue;
                    }
                    break;
                }
            }
        }

        // update the waiters for the games we affected
        for (PvpLanguageKey otherKey : otherKeys) {
            updateWaiters(otherKey);
        }

        // Changed states always report false; callers that need to know about a countdown look in
        // _starters.
        return false;
    }

    protected void updateWaiters (PvpLanguageKey key)
    {
        // Stores the count as a byte and broadcasts only when it differs, so unchanged counts
        // cause no node traffic.
        byte newWaiters = (byte)_waiters.get(key).size();
        PvpObject.Status status = _pvpobj.status.get(key);
        if (newWaiters != status.waiters) {
            status.waiters = newWaiters;
            _peermgr.invokeNodeAction(new UpdateStatusAction(status));
        }
    }

    protected void startGame (PvpLanguageKey key)
    {
        PvpConfig cfg = _pvpobj.games.get(key.pvpKey);
        // The countdown entry is removed and cancelled first, so the timer cannot start the same
        // game twice.
        _starters.remove(key).cancel();

        // create the party
        Set<Name> players = _waiters.get(key);
        ArenaParty party;
        try {
            // The party is built from the live waiter set. If creation fails, the method returns
            // with the waiters still listed.
            party = _partyHost.createParty(cfg, key.language, players);
        } catch (InvocationException ie) { // this shouldn't happen
            Log.log.warning("Could not create pvp party.", "cfg", cfg, ie);
            return;
        }

        // remove the players from all waiter lists
        players = _waiters.removeAll(key);
        // Each player's other signups are cleared and they are removed from those waiting lists,
        // which ends their queue state everywhere.
        for (Name name : players) {
            for (PvpLanguageKey otherKey : _signups.removeAll(name)) {
                _waiters.remove(otherKey, name);
            }
        }

        // have each node move its players into the party
        _peermgr.invokeNodeAction(new GameStartAction(
            _nodeName, party.getPartyObject().getOid(), players, key));

        // and update the waiter count
        updateWaiters(key);
    }

    /**
     * Runs on every node and handles only the listed players connected to it; players elsewhere
     * are left to their own node.
     */
    protected void gameIsStarting (final String nodeName, final int oid, Name[] players,
        PvpLanguageKey key)
    {
        final PvpConfig cfg = _pvpobj.games.get(key.pvpKey);

        for (Name name : players) {
            PlayerObject plobj = _knightmgr.getPlayer(name);
            // The payment record is taken here, so a later object destruction finds nothing to
            // refund.
            if (plobj != null) {
                PaymentRecord payment = _payments.remove(plobj.getOid());
                plobj.setPvpSignups(new DSet<PvpConfig>());
                plobj.removeListener(_playerListener);

                // if we charged them extra, refund the difference
                int refund = payment.crowns - cfg.fee;
                // Extra crowns held for pricier signups are returned. For example, with 300 held
                // for a game whose fee is 100, 200 is refunded.
                if (refund > 0) {
                    plobj.adjustCrowns(refund);
                }

                // add them to the party here, or transfer them to the node hosting it
                if (Objects.equal(nodeName, _nodeName)) {
                    // The party was created on this node, so the player joins it directly.
                    final ArenaParty party = (ArenaParty) _dungeonmgr.getParty(oid);
                    if (party == null) {
                        Log.log.warning("What? Party is gone.");
                        // This returns from the whole method, so players later in the array are
                        // not handled on this node.
                        return;
                    }
                    party.addMember(plobj, true);
                } else {
                    ResultListener<Boolean> rl = new ResultListener<Boolean>() {
                        public void requestCompleted (Boolean result)
                        {
                            if (!Boolean.FALSE.equals(result)) {
                                Log.log.warning("Could not transfer player",
                                    "problem", "unknown1");
                            }
                        }

                        public void requestFailed (Exception cause)
                        {
                            Log.log.warning("Could not transfer player",
                                cause);
                        }
                    };
                    // The player is sent to the hosting node with a request to add them to the
                    // party by its oid.
                    NodePlayerTransfer transfer = new NodePlayerTransfer(plobj, nodeName, rl) {
                        @Override protected void requestTransfer (Client client,
                            ProjectXNodeObject nodeobj, PlayerObject player, Object[] locals) {
                            nodeobj.projectXPeerService.addToParty(
                                player, locals, oid, false, false, this);
                        }
                    };

                    if (!transfer.invoke(_peermgr)) {
                        Log.log.warning("Could not transfer player",
                            "problem", "unknown2");
                    }
                }
            }
        }
    }

    /**
     * An incoming entry equal to an existing one replaces it; others are appended. The list is
     * then sorted and cut to TOP_RANKED, and the result is pushed to subscribers through
     * updateLeaderboards.
     */
    protected void integrateLeaderboard (PvpKey key, Iterable<Leaderboard.Entry> entries)
    {
        Leaderboard board = _pvpobj.leaderboards.get(key);
        List<Leaderboard.Entry> topEntries = Lists.newArrayList(board.entries);
        for (Leaderboard.Entry entry : entries) {
            int idx = topEntries.indexOf(entry);
            if (idx != -1) {
                topEntries.set(idx, entry);
            } else {
                topEntries.add(entry);
            }
        }

        Collections.sort(topEntries);
        CollectionUtil.limit(topEntries, TOP_RANKED);
        board.entries = Iterables.toArray(topEntries, Leaderboard.Entry.class);
        _pvpobj.updateLeaderboards(board);
    }

    /**
     * A player with no payment record is not signed up, so cl gets e.not_signed_up and nothing is
     * sent. A null cfg withdraws from every game, and the queue is withdrawn from before the local
     * refund runs in cancel.
     */
    protected void removePlayer (final int oid, String language, final PvpConfig cfg,
        final boolean notify, final InvocationService.ConfirmListener cl)
    {
        final PaymentRecord payment = _payments.get(oid);
        if (payment == null) {
            if (cl != null) {
                cl.requestFailed("e.not_signed_up");
            }
            return;
        }

        InvocationService.ResultListener rl = new InvocationService.ResultListener() {
            public void requestProcessed (Object result) {
                cancel(oid, cfg, notify);
                if (cl != null) {
                    cl.requestProcessed();
                }
            }

            public void requestFailed (String reason) {
                if (cl != null) {
                    cl.requestFailed(reason);
                } else {
                    Log.log.warning("Unable to remove player from lead node",
                        "reason", reason);
                }
            }
        };
        PeerNode leadNode = _peermgr.getLeadNode();
        // With a null cfg the key passed on is null, which the peer withdraw treats as all games;
        // language is then unused.
        PvpKey key = cfg == null ? null : cfg.key;
        PvpLanguageKey lkey = key == null ? null : new PvpLanguageKey(key, language);
        // When getLeadNode returns null the local peer method is called, and its exceptions are
        // routed to the same failure path.
        if (leadNode == null) {
            try {
                withdraw(null, payment.name, lkey, rl);
            } catch (InvocationException ie) {
                rl.requestFailed(ie.getMessage());
            }
        } else {
            ((ProjectXNodeObject)leadNode.nodeobj).pvpPeerService.withdraw(
                payment.name, lkey, rl);
        }
    }

    /**
     * Drops the player's signup for cfg, or all signups when cfg is null or the player object is
     * gone, and refunds crowns held above the highest fee still needed.
     */
    protected void cancel (int oid, PvpConfig cfg, boolean notify)
    {
        PlayerObject plobj = (PlayerObject)_omgr.getObject(oid);

        // always cancel if no game
        boolean last = (cfg == null) || (plobj == null);

        if (plobj != null) {
            if (last) {
                plobj.setPvpSignups(new DSet<PvpConfig>());

            } else {
                plobj.removeFromPvpSignups(cfg.key);
                // remove everything if this was their last game
                last = plobj.pvpSignups.size() == 0;
            }

            if (last) {
                plobj.removeListener(_playerListener);
            }
        }

        // On the last signup the record leaves _payments; otherwise it stays with a smaller held
        // amount.
        PaymentRecord payment = last ? _payments.remove(oid) : _payments.get(oid);

        // the math is a bit different if this was their last game or not
        int refund;
        if (last) {
            refund = payment.crowns;

        } else {
            // Holding 300 for games with fees 300 and 100 and cancelling the 300 game leaves a
            // highest fee of 100, so 200 is refunded and 100 stays held.
            int crowns = 0;
            for (PvpConfig ocfg : plobj.pvpSignups) {
                crowns = Math.max(crowns, ocfg.fee);
            }

            refund = Math.max(payment.crowns - crowns, 0);
            payment.crowns = crowns;
        }

        // notify picks the grant with a refund message; silent refunds cover rejected signups and
        // destroyed player objects.
        if (refund > 0) {
            if (notify) {
                _knightmgr.grantCrowns(payment.name, refund, "pvp",
                    MessageBundle.tcompose("m.refunded", String.valueOf(refund)));
            } else {
                _knightmgr.grantCrowns(payment.name, refund);
            }
        }
    }

    protected void readConfig ()
    {
    }

    /**
     * Builds one zero-count status per game key and supported locale, matching the
     * language-qualified keys used by the queue.
     */
    protected void resetGames ()
    {
        List<PvpObject.Status> list = Lists.newArrayList();
        for (PvpConfig config : CONFIGS.values()) {
            for (String language : DeploymentConfig.getSupportedLocales()) {
                PvpObject.Status status = new PvpObject.Status();
                status.key = new PvpLanguageKey(config.key, language);
                list.add(status);
            }
        }

        // Games and statuses are replaced in a single transaction on this node's PvpObject.
        _pvpobj.startTransaction();
        try {
            _pvpobj.setGames(new DSet<PvpConfig>(CONFIGS.values()));
            _pvpobj.setStatus(new DSet<PvpObject.Status>(list));

        } finally {
            _pvpobj.commitTransaction();
        }
    }

    /**
     * Cancel all pending games and refund anyone caught up in them.
     */
    protected void cancelAndRefundAll ()
    {
        // they cancel() themselves from _payments
        for (Integer oid : Lists.newArrayList(_payments.keySet())) {
            // cancel removes each record from _payments, so the loop runs over a copy of the keys.
            cancel(oid, null, true);
        }

        // Null maps mean another node holds the queue, so only the local refunds above apply.
        if (_starters == null) {
            return;
        }

        for (Interval ival : _starters.values()) {
            ival.cancel();
        }
        _starters.clear();
        _waiters.clear();
        _signups.clear();

        // clear statuses on all nodes (waiters is 0)
        resetGames();
    }

    /**
     * Gives tied players (compareTo equal to 0) the index of the first player in their group as
     * rank, so ranks run like 0, 1, 1, 3. The pool, after rake, is split by share, and payouts
     * below the minimum go back to the players ranked above.
     */
    protected void assignRanksAndPayouts (PvpConfig cfg, List<PvpPlayer> players)
    {
        int playerCount = players.size();
        if (playerCount == 0) {
            return; // odd but sure
        }

        // The pool is rounded up, so with a fee of 100, four players and a rake of 0.25 it is 300.
        int prizePool = (int) FloatMath.ceil((1.0f - cfg.rake) * (cfg.fee * playerCount));
        int minPayout = cfg.payout.minimumPayout(cfg.fee);
        int ranksToPay = cfg.payout.ranksToPay(playerCount);
        float[] shares = new float[playerCount];
        PvpPlayer atRank = null;
        float rankShare = 0.0f;
        int rank = 0;
        float allocated = 0.0f;

        // assign the shares to array
        for (int ii = 0; ii < playerCount; ii++) {
            PvpPlayer player = players.get(ii);

            // A new rank group starts at index 0 or whenever a player differs from the first
            // player of the current group.
            if (ii == 0 || 0 != atRank.compareTo(player)) {
                atRank = player;
                rank = ii;
                rankShare = (rank < ranksToPay) ? cfg.payout.shareAmount(rank) : 0;
            }

            player.rank = (byte)rank;
            shares[ii] = rankShare;
            allocated += rankShare;
        }

        // normalize shares, award payouts with bottom-up precedence
        for (int ii = playerCount - 1; ii >= 0; ii--) {
            // Working from the bottom up lets shares dropped here enlarge the payouts of better
            // ranks computed later in the loop.
            int payout = (int) (prizePool * (shares[ii] / allocated));
            PvpPlayer player = players.get(ii);

            // With a pool of 300, shares 0.5, 0.3, 0.2, 0 and a minimum of 70: third place would
            // get 60, so it gets 0 and allocated falls to 0.8; second gets 300 * 0.3 / 0.8 = 112
            // and first 187. Rank 0 is never zeroed.
            if (payout < minPayout && player.rank > 0) {
                payout = 0;
                allocated -= shares[ii];
            }

            player.payout = payout;
        }
    }

    /**
     * Reads the boards on the invoker thread and installs them on the PvpObject in handleResult,
     * which replaces the whole leaderboard set.
     */
    protected void loadLeaderboards ()
    {
        _invoker.postUnit(new Invoker.Unit("pvpLoadLeaderboards") {
            @Override public boolean invoke () {
                _boards = _pvprepo.loadLeaderboards(CONFIGS.keySet(), TOP_RANKED);
                return true;
            }

            @Override public void handleResult () {
                _pvpobj.setLeaderboards(new DSet<Leaderboard>(_boards));
            }

            protected List<Leaderboard> _boards;
        });
    }

    /**
     * Runs only from the lead interval. It loads each game's leaders and clears all scores in one
     * repository call, then grants prizes and sends mail in handleSuccess.
     */
    protected void awardPrizes ()
    {
        _invoker.postUnit(new RepositoryUnit("pvpAwardPrizes") {
            @Override public void invokePersist () {
                _map = _pvprepo.loadLeadersAndClearScores(CONFIGS.keySet());
            }

            @Override public void handleSuccess () {
                // Each prize item is locked and expires PRIZE_DAYS after it is granted.
                final Long expireTime = Calendars.now().addDays(PRIZE_DAYS).toTime();
                ItemManager.ItemConfigurator configger = new ItemManager.ItemConfigurator() {
                    @Override public void configure (Item item) {
                        item.setLocked(true);
                        item.setExpire(expireTime);
                    }
                };

                for (PvpConfig cfg : CONFIGS.values()) {
                    if (cfg.prize == null) {
                        continue;
                    }
                    List<PvpRepository.Leader> leaders = _map.get(cfg.key);
                    if (leaders == null) {
                        continue;
                    }

                    @SuppressWarnings("unchecked") ConfigReference<ItemConfig> ref =
                        new ConfigReference<ItemConfig>(cfg.prize);

                    // Each leader gets the prize item in the bag the repository reported, plus a
                    // system mail naming the game.
                    for (PvpRepository.Leader leader : leaders) {
                        Name name = new Name(leader.name);
                        _knightmgr.grantItem(name, leader.bagId, ref, configger);

                        String subject = MessageBundle.qualify("pvp", "m.prize_subj");
                        String mail = MessageBundle.qualify("pvp", MessageBundle.compose(
                            "m.prize", cfg.key.getName()));
                        _uplinkmgr.deliverSystem(SystemSender.PVP, leader.knightId, name,
                            subject, mail, null, null);
                    }
                }

                // The scores were cleared, so every node reloads its now-reset boards.
                _peermgr.invokeNodeAction(new ReloadLeaderboardsAction());
            }

            protected Map<PvpKey, List<PvpRepository.Leader>> _map;
        });
    }

    /**
     * Throws the generic internal error when the assertion is false.
     */
    protected static void precondition (boolean assertion)
        throws InvocationException
    {
        precondition(assertion, "m.internal_error");
    }

    protected static void precondition (boolean assertion, String exceptionType)
        throws InvocationException
    {
        if (!assertion) {
            throw new InvocationException(exceptionType);
        }
    }

    /**
     * Added to a player object on its first signup; a player who leaves for another kind of zone
     * or disconnects is withdrawn from every game.
     */
    protected class PlayerListener
        implements AttributeChangeListener, ObjectDeathListener
    {
        @Override public void attributeChanged (AttributeChangedEvent event)
        {
            if (event.getName().equals("zoneId")) {
                int id = event.getIntValue();
                // Any zone whose type is not 1 withdraws the player from all games, with a refund
                // message.
                if (ZoneUtil.zoneType(id) != 1) {
                    // moving to a zone of another type cancels the signup
                    removePlayer(event.getTargetOid(), null, null, true, null);
                }
            }
        }

        @Override public void objectDestroyed (ObjectDestroyedEvent event)
        {
            // A destroyed player object withdraws all signups silently; cancel then refunds by
            // name alone.
            removePlayer(event.getTargetOid(), null, null, false, null);
        }
    }

    /**
     * Per-player fee ledger on the node the player signed up from.
     */
    protected static class PaymentRecord
    {
        public final Name name;
        /**
         * Crowns currently held; signUp and cancel keep it equal to the highest fee among the
         * player's signups.
         */
        public int crowns;

        public PaymentRecord (Name name) {
            this.name = name;
        }
    }

    protected EventListener _cfgListener = new EventListener() {
        @Override public void eventReceived (DEvent event) {
            readConfig();
        }
    };

    protected PlayerListener _playerListener = new PlayerListener();

    protected PvpObject _pvpobj;

    /**
     * Keyed by player object oid; an entry exists exactly while this node holds a fee for that
     * player.
     */
    protected Map<Integer, PaymentRecord> _payments = Maps.newHashMap();
    /**
     * A game key present here has a running countdown, and its waiters are kept off all other
     * waiting lists.
     */
    protected Map<PvpLanguageKey, Interval> _starters;
    /**
     * Players currently counted for each game; a player may appear under several keys unless one
     * of them is counting down.
     */
    protected SetMultimap<PvpLanguageKey, Name> _waiters;
    /**
     * Every game key each player signed up for, used to put players back on other lists when a
     * countdown collapses or they withdraw.
     */
    protected SetMultimap<Name, PvpLanguageKey> _signups;

    protected String _nodeName;

    @Inject @MainInvoker
    protected Invoker _invoker;

    @Inject protected PvpRepository _pvprepo;
    @Inject protected ConfigManager _cfgmgr;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected KnightManager _knightmgr;
    @Inject protected UplinkManager _uplinkmgr;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected DungeonManager _dungeonmgr;
    @Inject protected ArenaPartyHost _partyHost;
    @Inject protected ProjectXEventLogger _evlog;

    protected ProjectXPeerManager _peermgr;

    /**
     * Maps.uniqueIndex builds an immutable map by key and rejects duplicate keys. Its key set
     * drives resetGames, rank loading, leaderboard loading and prize awards.
     */
    protected static final Map<PvpKey, PvpConfig> CONFIGS = Maps.uniqueIndex(
        Arrays.asList(
            new PvpConfig(PvpKey.SB_T1, PvpGame.SUPER_BRAWL, PvpPayout.CASCADE_EXPO, 0, 1, 8, 4, 100,
                0.3f, true, "Costume/Helm/Super Brawl Crown"),
            new PvpConfig(PvpKey.SB_T2, PvpGame.SUPER_BRAWL, PvpPayout.CASCADE_EXPO, 10, 3, 8, 4,
                200, 0.3f, true, "Costume/Helm/Super Brawl Crown"),
            new PvpConfig(PvpKey.SB_T3, PvpGame.SUPER_BRAWL, PvpPayout.CASCADE_EXPO, 20, 5, 8, 4,
                300, 0.3f, true, "Costume/Helm/Super Brawl Crown"),
            new PvpConfig(PvpKey.SB_U, PvpGame.SUPER_BRAWL, PvpPayout.CASCADE_EXPO, 28, 5, 8, 4, 10,
                0.3f, false, "Costume/Helm/Super Brawl Crown")
        ),
        new Function<PvpConfig, PvpKey>() { public PvpKey apply (PvpConfig cfg) {
                return cfg.key;
            }});

    /** The most daily points a single game can award. */
    public static final float MAX_POINTS = 40;

    /** The player count at which a game awards the full MAX_POINTS. */
    public static final int MAX_POINTS_PLAYERS = 8;

    /** Controls how many days a prize is good for. */
    public static final int PRIZE_DAYS = 7;

    /** Controls how many ranks appear on the leaderboard. */
    public static final int TOP_RANKED = 10;

    /** Debugging flag. */
    protected static final boolean DEBUG = false;

    /** Seconds until a game starts after reaching the minimum number of players. */
    protected static final int WAIT_FOR_MAX_PLAYERS = 60;
}
