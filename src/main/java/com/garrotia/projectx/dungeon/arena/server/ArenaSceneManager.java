package com.garrotia.projectx.dungeon.arena.server;

import com.google.common.collect.Lists;
import com.samskivert.util.Randoms;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.data.BodyObject;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector2f;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.dungeon.arena.server.logic.GladiatorLogic;
import com.garrotia.projectx.dungeon.server.LevelSceneManager;
import com.garrotia.projectx.dungeon.server.Party;
import com.garrotia.tudey.config.ActorConfig;
import com.garrotia.tudey.server.logic.ActorLogic;
import com.garrotia.tudey.server.logic.Logic;

import java.util.List;

/**
 * Contains the arena areas throughout the world.
 */
public class ArenaSceneManager extends LevelSceneManager
{
    /**
     * Called by {@link GladiatorLogic} to check if it is ready to be spawned
     * or to check in again after a respawn.
     *
     * @return true if the game is on and the player should be spawned.
     */
    public boolean gladiatorReady (PlayerObject plobj)
    {
        // Only arenas run by a party track readiness.
        if (_party != null) {
            _party.playerReady(plobj);
        }
        // false keeps the gladiator held until the game starts.
        return _gameOn;
    }

    /**
     * Update gladiator halting when the game indicates it should start.
     */
    public void setGameOn (boolean gameOn)
    {
        // Newly ready gladiators see this flag through gladiatorReady; pawns already present are
        // updated in the loop below.
        _gameOn = gameOn;
        boolean halted = !gameOn;

        // Walks the scene's occupants and skips any whose pawn is not a gladiator.
        int nn = _plobj.occupants.size();
        for (int ii = 0; ii < nn; ii++) {
            int oid = _plobj.occupants.get(ii);
            // Assumes every occupant pawn with logic is a gladiator; anything else fails the cast.
            GladiatorLogic logic = (GladiatorLogic)getActorLogic(_tsobj.getPawnId(oid));
            if (logic != null) {
                logic.setHalted(halted);
            }
        }
    }

    /**
     * Get a respawn point for a {@link GladiatorLogic}.
     */
    public Logic getRespawnPoint (GladiatorLogic gladiator)
    {
        // grab a respawn point from the first half of the entrances,
        // then add it back to the end of the list so that it won't be picked in the next
        // half of respawns.
        Logic respawn =  Randoms.threadLocal().pluck(
            _defaultEntrances.subList(0, (int)FloatMath.ceil(_defaultEntrances.size() / 2f)), null);
        // The pick is moved to the end of the list, so the same entrance is not reused right away.
        _defaultEntrances.add(respawn);
        return respawn;
    }

    /**
     * Non-members such as watchers get no pawn.
     */
    @Override // documentation inherited
    public ConfigReference<ActorConfig> getPawnConfig (BodyObject body)
    {
        // Without a party, every player gets a pawn.
        Party party = _instance.getParty();
        return (party == null || party.isMember((PlayerObject)body)) ?
            new ConfigReference<ActorConfig>("Character/PC/Arena", "Model",
                ((PlayerObject)body).createPlayerModel(_cfgmgr, false, false, -1, true)) : null;
    }

    /**
     * Blocked items are never spawned.
     */
    @Override // documentation inherited
    public ActorLogic spawnActor (int timestamp, Vector2f translation, float rotation,
        ConfigReference<ActorConfig> ref)
    {
        // Returns null for blocked configs, so callers must allow for no actor being created.
        return isBlocked(ref) ? null : super.spawnActor(timestamp, translation, rotation, ref);
    }

    /**
     * The parent must finish starting up before the party link is made.
     */
    @Override // documentation inherited
    protected void didStartup ()
    {
        super.didStartup();
        // An arena with no party has no countdown, so hits are enabled right away.
        _party = Party.getParty(this, ArenaParty.class);

        if (_party != null) {
            // inform the party that the arena has now started
            _party.setArena(this);
        } else {
            setGameOn(true);
        }
    }

    @Override // documentation inherited
    protected Logic getDefaultEntrance ()
    {
        // The copy is made once; entrances are handed out without repeats until they run out.
        if (_initialSpawnPoints == null) {
            _initialSpawnPoints = Lists.newArrayList(_defaultEntrances);
            // Only _defaultEntrances is shuffled, so respawn picks start from a random order while
            // the copy keeps the original.
            Randoms.threadLocal().shuffle(_defaultEntrances);
        }
        // Once every entrance has been used, fall back to the parent's default entrance.
        return _initialSpawnPoints.isEmpty() ?
            super.getDefaultEntrance() :
                Randoms.threadLocal().pluck(_initialSpawnPoints, null);
    }

    /**
     * Check if the given actor config is blocked.
     */
    protected boolean isBlocked (ConfigReference<ActorConfig> ref)
    {
        // Only pickup drops and heart consumables are allowed in the arena.
        String name = ref.getName();
        // Assumes drops carry an "Item" argument that is a reference; otherwise this fails.
        if (name.equals("Item/Drop")) {
            ConfigReference<?> item = (ConfigReference)ref.getArguments().get("Item");
            String itemName = item.getName();
            return !itemName.startsWith("Pickup/");
        }
        // Every other consumable is blocked.
        if (name.startsWith("Item/Consumable/")) {
            return !name.endsWith("/Hearts/Heart");
        }
        return false;
    }

    /** The party currently playing in this arena. */
    protected ArenaParty _party;

    /** Are we accepting hits? */
    protected boolean _gameOn;

    /** The first time we spawn logics, let's make sure that they spawn evenly. */
    protected List<Logic> _initialSpawnPoints;
}
