package com.garrotia.projectx.pvp.data;

import com.google.common.collect.ComparisonChain;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;

/**
 * The top players of a pvp game and mode.
 */
public class Leaderboard extends SimpleStreamableObject
    implements DSet.Entry
{
    /**
     * A player's place on the board. Entries sort best first, and an entry equals another of
     * the same player.
     */
    public static class Entry extends SimpleStreamableObject
        implements Comparable<Entry>
    {
        /** The player's name. */
        public String name;

        /** The player's points. */
        public int points;

        public Entry (String name, int points)
        {
            this.name = name;
            this.points = points;
        }

        /**
         * Creates an uninitialized instance (for unserialization).
         */
        public Entry ()
        {
        }

        // from interface Comparable
        public int compareTo (Entry other)
        {
            // The other entry's points are compared first, so higher points sort first, and ties
            // fall back to name order. For example, (b,30), (a,30), (c,50) sorts to c, a, b.
            return ComparisonChain.start().compare(other.points, points)
                .compare(name, other.name).result();
        }

        @Override
        public boolean equals (Object other)
        {
            // Only the name counts here, so two entries of one player with different points are
            // equal while compareTo gives nonzero. A null name throws.
            return (other instanceof Entry) && name.equals(((Entry)other).name);
        }

        @Override
        public int hashCode ()
        {
            // Hashes the name alone, to match equals.
            return name.hashCode();
        }
    }

    /** The game and mode. */
    public PvpKey key;

    /** The top entries, best first. */
    public Entry[] entries;

    public Leaderboard (PvpKey key, Entry[] entries)
    {
        this.key = key;
        this.entries = entries;
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public Leaderboard ()
    {
    }

    // from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // Boards are keyed by game and mode, so a DSet holds one board per PvpKey.
        return key;
    }
}
