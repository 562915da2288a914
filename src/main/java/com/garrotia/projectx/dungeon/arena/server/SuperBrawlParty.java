package com.garrotia.projectx.dungeon.arena.server;

import com.google.common.collect.HashMultiset;
import com.google.common.collect.Multiset;
import com.samskivert.util.Interval;
import com.garrotia.projectx.dungeon.arena.Log;
import com.garrotia.projectx.dungeon.arena.data.GameState;
import com.garrotia.projectx.dungeon.arena.server.logic.GladiatorLogic;
import com.garrotia.projectx.dungeon.data.Health;
import com.garrotia.projectx.dungeon.data.Status;
import com.garrotia.projectx.dungeon.server.logic.DungeoneerLogic;
import com.garrotia.tudey.server.logic.Logic;

/**
 * An extension of {@link ArenaParty} for short, timed bloodsport.
 */
public class SuperBrawlParty extends ArenaParty
{
    /**
     * The parent's startGame cancels the old interval, so the game timer must be set after it.
     */
    @Override // documentation inherited
    protected void startGame ()
    {
        // Hits are enabled before the game timer starts.
        super.startGame();

        // set the main timeout for the game
        _gameInterval = new Interval(_omgr) {
            @Override public void expired () {
                stopGame();
            }
        };
        // The game ends after 300 seconds unless removals stop it sooner.
        _gameInterval.schedule(GAME_DURATION * 1000); // go for 5 minutes (300 seconds)
    }

    /**
     * The order is kills, deaths, hits.
     */
    @Override // documentation inherited
    protected Object getGameStats (int oid)
    {
        // Missing counts are 0.
        return new int[] { _kills.count(oid), _deaths.count(oid), _hits.count(oid) };
    }

    @Override // documentation inherited
    public boolean hurtMember (
        int bodyOid, int amount, DungeoneerLogic target, Logic source)
    {
        // The health, status and score changes from one hit go out in a single batch.
        _partyobj.startTransaction();
        try {
            // Damage is applied before scoring, which needs to know whether the target is still
            // alive.
            boolean alive = super.hurtMember(bodyOid, amount, target, source);

            // figure out the party object oid of the person that did this
            int sourceOid;
            // Self-harm is charged to the victim, and the zero-score rules below then ignore it.
            if (source == target) {
                // you just did damage to yourself
                sourceOid = bodyOid;

            } else if (source instanceof GladiatorLogic) {
                sourceOid = ((GladiatorLogic)source).getPlayerObject().getOid();

            } else {
                // Oid 0 means an unknown or environmental source, which earns no credit.
                sourceOid = 0;
            }

            // and keep track of the scores
            if (_partyobj.state == GameState.PLAYING) {
                memberHurt(target, bodyOid, sourceOid, amount, alive);
                flushScores();
            }

            return alive;

        } finally {
            // The commit sits in a finally block, so the transaction is closed even if the hit
            // throws.
            _partyobj.commitTransaction();
        }
    }

    /**
     * A member has been hurt by a particular source.
     * @param stillAlive true if the member was not/no longer a zombie.
     */
    protected void memberHurt (DungeoneerLogic target, int bodyOid, int sourceOid, int amount,
        boolean stillAlive)
    {
        // reward the sourceOid
        if (amount > 0 && sourceOid != 0 && sourceOid != bodyOid) {
            // Any positive hit on someone else counts toward hits and earns HURT_SCORE.
            _hits.add(sourceOid);
            adjustScore(sourceOid, HURT_SCORE);
        }

        // did we just die from this hit?
        if (!stillAlive) {
            // bail out if the member has no status
            Status status = _partyobj.getStatus(bodyOid);
            // Without a status there is no health to revive with, so the kill is not recorded.
            if (status == null) {
                Log.log.warning("Missing status for member.", "bodyOid", bodyOid,
                    "sourceOid", sourceOid, "party", which(), "members", _partyobj.members);
                return;
            }

            // flag the member's status for revival
            status.set(2, true);
            _partyobj.updateStatus(status);
            // Assumes a health entry exists for every member that has a status.
            Health health = _partyobj.health.get(status.getKey());

            // make the player zombied
            target.setRevived(health.maximum, false);

            // update some numbers: first the player who died
            _deaths.add(bodyOid);
            // The death penalty is clamped at zero by adjustScore.
            adjustScore(bodyOid, DEATH_SCORE);

            // reward the killer
            if (sourceOid != 0 && sourceOid != bodyOid) {
                // Deaths with an unknown source or from self-harm give no kill.
                _kills.add(sourceOid);
                adjustScore(sourceOid, KILL_SCORE);
            }
        }
    }

    /** Our players' scores. */
    protected Multiset<Integer> _hits = HashMultiset.create();
    /**
     * These count per oid; they feed getGameStats and are never reset within a party.
     */
    protected Multiset<Integer> _kills = HashMultiset.create();
    protected Multiset<Integer> _deaths = HashMultiset.create();

    /** Game configuration constants. */
    protected static final int GAME_DURATION = 5 * 60; // 5 minutes
    /**
     * A kill earns 100 on top of the 10 for the hit, 110 in all.
     */
    protected static final int KILL_SCORE = 100;
    protected static final int HURT_SCORE = 10;
    /**
     * This is taken away from the score but cannot take it below zero.
     */
    protected static final int DEATH_SCORE = -50;
}
