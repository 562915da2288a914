package com.garrotia.projectx.dungeon.arena.server;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Iterables;
import com.google.common.collect.Maps;
import com.google.common.collect.Multiset;
import com.google.common.collect.Ordering;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.samskivert.util.Interval;
import com.samskivert.util.ResultListener;
import com.garrotia.config.ConfigReference;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.arena.Log;
import com.garrotia.projectx.dungeon.arena.data.ArenaPartyObject;
import com.garrotia.projectx.dungeon.arena.data.GameState;
import com.garrotia.projectx.dungeon.arena.data.Score;
import com.garrotia.projectx.dungeon.data.PartyObject;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.pvp.data.PvpConfig;
import com.garrotia.projectx.pvp.data.PvpPlayer;
import com.garrotia.projectx.pvp.server.PvpManager;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.util.Name;

import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * A {@link Party} used for PVP game.
 */
public abstract class ArenaParty extends Party
{
    /**
     * Initialize the party.
     */
    public void init (
        int floor, PvpConfig cfg, String language, Iterable<Name> players)
        throws InvocationException
    {
        // Fields are assigned directly because the object is not yet registered, so no change
        // events are needed.
        _partyobj.config = cfg;
        _partyobj.state = GameState.PRE_GAME;
        _language = language;

        // create the players
        for (Name name : players) {
            // Only the names given here become arena players; isOpen admits no one else.
            _players.put(name, new PvpPlayer(name));
        }

        // Must follow the config assignment above, since setting up the party can read config, for
        // example to build Whereabouts.
        init(floor);

        // adjust depth
        setDepth(cfg.depth);
    }

    /**
     * Inform the Party that a player is ready to play.
     */
    public void playerReady (PlayerObject plobj)
    {
        // _ready is set to null once the pre-countdown begins, after which ready reports are
        // ignored.
        if (_ready != null) {
            // A duplicate ready report is harmless because _ready is a set.
            _ready.add(plobj.knight);
            checkReady();
        }
    }

    @Override // documentation inherited
    public boolean isOpen (PlayerObject player)
    {
        // Only invited players may join; watchers and everyone else are refused.
        return _players.containsKey(player.knight);
    }

    @Override // documentation inherited
    public void shutdown ()
    {
        // The interval is cancelled first so a pending timer cannot act on a party that has shut
        // down.
        cancelInterval();
        _partyHost.partyShutdown(this);
        super.shutdown();
    }

    @Override // documentation inherited
    public void addPlayer (PlayerObject plobj, boolean move, boolean watcher)
    {
        // The parent adds the player first; after that only invited, non-watching players get
        // their oid filled in.
        super.addPlayer(plobj, move, watcher);

        // keep track of the player's oid and knightId
        if (!watcher) {
            PvpPlayer player = _players.get(plobj.knight);
            if (player != null) {
                // Scores and stats are keyed by this oid, so a player who rejoins is tracked under
                // their new oid.
                player.oid = plobj.getOid();
                player.knightId = plobj.knightId;
                // Rejoining clears any earlier withdrawal.
                player.withdrew = false;
            }
        }
    }

    @Override // documentation inherited
    public void removePlayer (PlayerObject plobj, boolean move, int zoneId, int sceneId)
    {
        // Every player who leaves is marked as withdrawn, so checkReady stops waiting for them.
        super.removePlayer(plobj, move, zoneId, sceneId);

        // if the player declined, mark them as having ditched.
        PvpPlayer player = _players.get(plobj.knight);
        // Watchers and uninvited players have no entry here and are skipped.
        if (player != null) {
            player.withdrew = true;
        }

        // remove them from the ready set
        if (_ready != null) {
            _ready.remove(plobj.knight);
            // Removing a player can leave everyone who remains ready, which starts the countdown.
            checkReady();
        }

        // if we're in the middle of the game and not enough players remain, stop the game
        if (_partyobj.state == GameState.PLAYING && shouldStopGame()) {
            // shouldStopGame counts the invited players who have not withdrawn, so this stops the
            // game once at most one of them remains.
            stopGame();
        }
    }

    @Override
    protected Whereabouts createWhereabouts ()
    {
        // Tells the social system which PVP game this party is in.
        return new Whereabouts.Pvp(_partyobj.config.key);
    }

    /**
     * Check if everyone is ready.
     */
    protected void checkReady ()
    {
        // A party with no players, or with every player withdrawn, counts as ready at once.
        for (PvpPlayer player : _players.values()) {
            // Assumes _ready is not null; callers check that before calling.
            if (!player.withdrew && !_ready.contains(player.name)) {
                return;
            }
        }

        // Every remaining player is ready, so the short countdown begins.
        preCountdown();
    }

    /**
     * Do we have enough players to keep playing?
     */
    protected boolean shouldStopGame ()
    {
        ///CSOFF: MagicNumber
        int remaining = 0;
        for (PvpPlayer player : _players.values()) {
            if (!player.withdrew) {
                remaining++;
            }
        }
        return (remaining <= 1);
        ///CSON: MagicNumber
    }

    /**
     * When the {@link ArenaSceneManager} is created, the {@link ArenaParty} is informed.
     */
    public void setArena (ArenaSceneManager arena)
    {
        // A 45-second timeout starts the countdown even if some players never report ready.
        _arena = arena;

        // set the default timeout
        _gameInterval = new Interval(_omgr) {
            @Override public void expired () {
                // Whichever happens first, everyone ready or the timeout, starts the countdown;
                // the second is a no-op because of cancelInterval and the null _ready.
                preCountdown();
            }
        };
        // The delay is in milliseconds.
        _gameInterval.schedule(45000); // 45 seconds
    }

    /**
     * Called once we have the right number of players, and players are all in the arena area.
     */
    protected void preCountdown ()
    {
        // cancel any previous interval
        cancelInterval();

        // Setting _ready to null below stops later arrivals or departures from triggering the
        // countdown again.
        _partyobj.setState(GameState.PRE_COUNTDOWN);

        // stop tracking readiness
        _ready = null;

        // set the short countdown interval
        _gameInterval = new Interval(_omgr) {
            @Override public void expired () {
                startCountdown();
            }
        };
        // After 5000 ms the main countdown starts.
        _gameInterval.schedule(5000); // 5 seconds
    }

    /**
     * Start the first portion of the countdown.
     */
    protected void startCountdown ()
    {
        // cancel any previous interval
        cancelInterval();

        // After 3200 ms the game starts.
        _partyobj.setState(GameState.COUNTDOWN);

        _gameInterval = new Interval(_omgr) {
            @Override public void expired () {
                startGame();
            }
        };
        ///CSOFF: MagicNumber
        _gameInterval.schedule(3200); // 3.2 seconds
        ///CSON: MagicNumber
    }

    /**
     * The game is gonna start.
     */
    protected void startGame ()
    {
        // cancel any previous interval
        cancelInterval();

        // The state changes before hits are enabled; hurtMember only scores hits while the state
        // is PLAYING.
        _partyobj.setState(GameState.PLAYING);
        // Un-halts every gladiator and lets newly ready ones spawn.
        _arena.setGameOn(true);
    }

    /**
     * Adjust the score for a member.
     */
    protected void adjustScore (int oid, int delta)
    {
        // The Multiset stores counts, so scores cannot go below zero; a penalty larger than the
        // score is clamped at zero.
        if (delta > 0) {
            _scores.add(oid, delta);

        } else if (delta < 0) {
            // remove returns the count before removal, so 0 means there was nothing to take away
            // and nothing changed.
            if (0 == _scores.remove(oid, -delta)) {
                return;
            }

        } else if (delta == 0) {
            // A zero change is not marked dirty, so no update is sent.
            return;
        }

        // mark the score as dirty
        _dirtyScoreOids.add(oid);
    }

    /**
     * Flush any dirty scores to the party obj.
     */
    protected void flushScores ()
    {
        // All the dirty entries go out in one transaction as a single batch of events.
        _partyobj.startTransaction();
        try {
            for (Integer oid : _dirtyScoreOids) {
                // Assumes every dirty oid belongs to a current member; otherwise score is null.
                Score score = _partyobj.getScore(oid);
                // The count is read again here, so several changes before a flush send only the
                // final value.
                score.score = _scores.count(oid);
                _partyobj.updateScore(score);
            }
            _dirtyScoreOids.clear();
        } finally {
            // The commit sits in a finally block so the transaction is always closed, even after
            // an exception.
            _partyobj.commitTransaction();
        }
    }

    /**
     * Time to stop the game.
     */
    protected void stopGame ()
    {
        // Guards against stopping twice, for example a timer firing after a departure has already
        // ended the game.
        if (_partyobj.state != GameState.PLAYING) {
            return;
        }

        // cancel the game interval
        cancelInterval();

        // Hits are turned off before the state leaves PLAYING, so no score can change after this
        // point.
        _arena.setGameOn(false);
        _partyobj.setState(GameState.GAME_OVER);

        for (PvpPlayer player : _players.values()) {
            player.score = _scores.count(player.oid);
            player.gameStats = getGameStats(player.oid);
        }

        // Players are sorted by their natural ordering into a fixed list shared by the results
        // step and the report.
        final List<PvpPlayer> players = Ordering.natural().immutableSortedCopy(_players.values());

        // ask pvpmgr to process game results such as VPs
        _pvpmgr.gameResults(_partyobj.config, players, new ResultListener<Void>() {
            @Override
            public void requestCompleted (Void result) {
                // The postgame is shown only after the results have been processed; if that fails
                // the party stays in GAME_OVER.
                showPostgame(players);
            }
            @Override
            public void requestFailed (Exception cause) {
                Log.log.warning("Unable to transition to postgame!", cause);
            }
        });
    }

    /**
     * Time to go to the postgame.
     */
    protected void showPostgame (List<PvpPlayer> players)
    {
        // The report, the dismiss time and the state are sent in one transaction so clients see
        // all three together.
        _partyobj.startTransaction();
        try {
            _partyobj.setEndGameReport(Iterables.toArray(players, PvpPlayer.class));
            // The dismiss time sent to clients matches the dissolve timer scheduled below.
            _partyobj.setDismiss(System.currentTimeMillis() + POST_GAME_TIME);
            _partyobj.setState(GameState.POST_GAME);
        } finally {
            _partyobj.commitTransaction();
        }

        // set up a removal after POST_GAME_TIME
        _gameInterval = new Interval(_omgr) {
            @Override public void expired () {
                dissolve();
            }
        };
        _gameInterval.schedule(POST_GAME_TIME);
    }

    /**
     * createPartyObject is the only place _partyobj is assigned.
     */
    @Override // documentation inherited
    protected PartyObject createPartyObject ()
    {
        // The typed reference is kept so the arena fields can be used without casting.
        return _partyobj = new ArenaPartyObject();
    }

    @Override // documentation inherited
    protected void addMemberToObj (PlayerObject player, Party oldParty)
    {
        // The PVP game is set on the player before they become a member.
        player.setPvpGame(_partyobj.config);
        super.addMemberToObj(player, oldParty);

        // add this player to the score set
        Score score = new Score(_lastMemberId);
        // A rejoining player starts from the score already stored under their current oid.
        score.score = _scores.count(player.getOid());
        _partyobj.addToScore(score);
    }

    @Override // documentation inherited
    protected void removeMemberFromObj (PlayerObject player, Comparable<?> key)
    {
        // The PVP game is cleared before the member is removed, the reverse of the order used when
        // adding.
        player.setPvpGame(null);
        super.removeMemberFromObj(player, key);

        // remove this player from the score set
        _partyobj.removeFromScore(key);
    }

    /**
     * Loot that is not transient is refused with -1; every other item is created as usual.
     */
    @Override // documentation inherited
    protected int goCreateItem (
        PlayerObject plobj, ConfigReference<ItemConfig> ref, boolean loot, boolean distribute,
        boolean announce, ItemConfig.Original original)
    {
        // no pvp loot
        return (loot && !original.isTransient()) ? -1 :
            super.goCreateItem(plobj, ref, loot, distribute, announce, original);
    }

    /**
     * This method may be overridden to provide game-specific stats.
     */
    protected Object getGameStats (int oid)
    {
        // By default no stats are recorded, so the report has null gameStats.
        return null;
    }

    /**
     * Cancel the current game interval.
     */
    protected void cancelInterval ()
    {
        // Safe to call more than once; the field is set to null after cancelling.
        if (_gameInterval != null) {
            _gameInterval.cancel();
            _gameInterval = null;
        }
    }

    /** The set of people within this party that haven't arrived to play. */
    protected Set<Name> _ready = Sets.newHashSet();

    /** The players in the party. */
    protected Map<Name, PvpPlayer> _players = Maps.newHashMap();

    @Inject protected PvpManager _pvpmgr;
    @Inject protected ArenaPartyHost _partyHost;
    protected ArenaSceneManager _arena;
    protected ArenaPartyObject _partyobj;

    /** Our current player scores. */
    protected Multiset<Integer> _scores = HashMultiset.create();
    /**
     * Oids whose score changed since the last flushScores.
     */
    protected Set<Integer> _dirtyScoreOids = Sets.newHashSet();

    /** The handler for short term interval actions. */
    protected Interval _gameInterval;

    /**
     * Two minutes, in milliseconds.
     */
    protected static final long POST_GAME_TIME = 120000; // 2 minutes
}
