package com.garrotia.projectx.pvp.data;

import com.garrotia.io.SimpleStreamableObject;

/**
 * A player's standing on a pvp leaderboard.
 */
public class PlayerRank extends SimpleStreamableObject
{
    /** The player's rank (1 for the top). */
    public int rank;

    /** The player's points. */
    public int points;

    /**
     * The rank is one-based. PvpRepository.loadRanks gives tied players the best rank they share.
     */
    public PlayerRank (int rank, int points)
    {
        this.rank = rank;
        this.points = points;
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public PlayerRank ()
    {
    }
}
