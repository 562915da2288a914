package com.garrotia.projectx.pvp.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;

/**
 * Distributed object holding the PvP state.
 */
public class PvpObject extends DObject
{
    /**
     * Both arrays are public and stay null until assigned.
     */
    public int[] waiters;

    public int[] players;

    /**
     * How many players wait for a game of one key and language.
     */
    public static class Status extends SimpleStreamableObject
        implements DSet.Entry
    {
        /** The game, mode and language. */
        public PvpLanguageKey key;

        /** The number of players waiting. */
        public byte waiters;

        // from interface DSet.Entry
        public Comparable<?> getKey ()
        {
            return key;
        }
    }

    /** The field name of the <code>games</code> field. */
    public static final String GAMES = "games";

    /** The field name of the <code>status</code> field. */
    public static final String STATUS = "status";

    /** The field name of the <code>leaderboards</code> field. */
    public static final String LEADERBOARDS = "leaderboards";

    /** The pvp services. */
    public PvpMarshaller pvpService;

    /** The games that players may sign up for. */
    public DSet<PvpConfig> games = new DSet<PvpConfig>();

    /** The waiting players of each game and language. */
    public DSet<Status> status = new DSet<Status>();

    /** The leaderboard of each game. */
    public DSet<Leaderboard> leaderboards = new DSet<Leaderboard>();

    /**
     * Requests that the <code>games</code> field be set to the specified value.
     */
    public void setGames (DSet<PvpConfig> value)
    {
        requestAttributeChange(GAMES, value, this.games);
        this.games = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the <code>status</code> field be set to the specified value.
     */
    public void setStatus (DSet<Status> value)
    {
        requestAttributeChange(STATUS, value, this.status);
        this.status = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the specified entry be updated in the <code>status</code> set.
     */
    public void updateStatus (Status elem)
    {
        requestEntryUpdate(STATUS, status, elem);
    }

    /**
     * Requests that the <code>leaderboards</code> field be set to the specified value.
     */
    public void setLeaderboards (DSet<Leaderboard> value)
    {
        requestAttributeChange(LEADERBOARDS, value, this.leaderboards);
        this.leaderboards = (value == null) ? null : value.clone();
    }

    /**
     * Requests that the specified entry be updated in the <code>leaderboards</code> set.
     */
    public void updateLeaderboards (Leaderboard elem)
    {
        requestEntryUpdate(LEADERBOARDS, leaderboards, elem);
    }
}
