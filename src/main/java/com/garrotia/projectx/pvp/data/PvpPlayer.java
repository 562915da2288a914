package com.garrotia.projectx.pvp.data;

import com.google.common.collect.ComparisonChain;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.util.Name;

/**
 * Contains player data for a PVP game.
 */
public class PvpPlayer extends SimpleStreamableObject
    implements Comparable
{
    /**
     * Declaration order matters: compareTo ranks by ordinal, so PLAYED sorts first and SIGNED_UP
     * last. Reordering these constants changes standings.
     */
    public static enum Presence
    {
        /** Everybody starts with at least this level. They are signed up. */
        SIGNED_UP,

        /** Signed up, joined the game, and then left early. */
        LEFT_EARLY,

        DISHONOR,

        /** The player has played in the game. */
        PLAYED
        ;
    }

    /** The player's knight id. */
    public int knightId;

    /** The player's knight name. */
    public Name name;

    /** The player's guild ID. */
    public int guildId;

    /** The guild name. */
    public Name guildName;

    /** The player's guild team ID. */
    public int guildTeamId;

    /** The player's language. */
    public String language;

    /** The player's region. */
    public String region;

    /** The player's team. */
    public byte teamId;

    /** The player's tier for this pvp. */
    public byte tier;

    /** What the player has done in the pvp. */
    public Presence presence;

    public int knightPoints;

    /** The rank this player finished with. */
    public byte rank;

    /** The score this player has (or will) finish the game with. */
    public int score;

    /** Amount of how much the player got paid for how they placed. */
    public int payout;

    /** Game specific stats */
    public Object gameStats;

    /** The oid of the player's object on the server hosting the game. */
    public int oid;

    /** Whether the player withdrew from the game. */
    public boolean withdrew;

    /** The daily points the player earned with the game. */
    public int dailyPoints;

    /** For deserialization */
    public PvpPlayer ()
    {
    }

    public PvpPlayer (Name name)
    {
        this.name = name;
        this.presence = Presence.SIGNED_UP;
    }

    public PvpPlayer (int knightId, Name name, int guildId, Name guildName, String language,
        String region, int tier)
    {
        this.knightId = knightId;
        this.name = name;
        this.guildId = guildId;
        this.guildName = guildName;
        this.language = language;
        this.region = region;
        // Every newly built player starts at SIGNED_UP. teamId, rank, score and payout start at
        // zero.
        this.presence = Presence.SIGNED_UP;
        // Narrowed to byte, so a tier above 127 wraps, e.g. 200 becomes -56.
        this.tier = (byte)tier;
    }

    /**
     * Whether this player has played the PvP.
     */
    public final boolean hasPlayed ()
    {
        return presence == Presence.PLAYED;
    }

    @Override // from Object
    public int hashCode ()
    {
        return knightId;
    }

    @Override // from Object
    public boolean equals (Object other)
    {
        // Identity is the knight id alone, matching hashCode. Two entries for the same knight are
        // equal even when their scores differ.
        return other instanceof PvpPlayer && ((PvpPlayer) other).knightId == knightId;
    }

    @Override // from Comparable
    public int compareTo (Object obj)
    {
        PvpPlayer that = (PvpPlayer)obj;
        // Sorts by descending presence, then descending score. Different knights with equal
        // presence and score compare as 0, so this ordering is not consistent with equals.
        return ComparisonChain.start()
            .compare(that.presence, this.presence)
            .compare(that.score, this.score).result();
    }
}
