package com.garrotia.projectx.mission.data;

import com.google.common.collect.ComparisonChain;
import com.garrotia.io.Streamable;

/**
 * Holds a mutable rank and subrank, ordered by rank first and then by subrank. equals and hashCode
 * use the same two fields.
 */
public class RankPair
    implements Streamable, Comparable
{
    public int rank;
    public int subrank;

    public RankPair() 
    {
    }

    public RankPair (int rank, int subrank)
    {
        set(rank, subrank);
    }

    public RankPair (RankPair other)
    {
        copyFrom(other);
    }

    public final void copyFrom (RankPair other)
    {
        this.set(other.rank, other.subrank);
    }

    public final void set (int rank, int subrank)
    {
        this.rank = rank;
        this.subrank = subrank;
    }

    public final int compareToPair (RankPair other)
    {
        return compareRank(other.rank, other.subrank);
    }

    public final int compareRank (int otherRank, int otherSubrank)
    {
        // Subrank only breaks ties: 2-3 against 3-1 is negative, and 2-3 against 2-1 is positive.
        return ComparisonChain.start()
            .compare(rank, otherRank)
            .compare(subrank, otherSubrank)
            .result();
    }

    /** Short name for {@link #compareRank}. */
    public final int aa (int otherRank, int otherSubrank)
    {
        return compareRank(otherRank, otherSubrank);
    }

    public int compareTo (Object rp)
    {
        // An argument that is not a RankPair throws ClassCastException.
        return compareToPair((RankPair)rp);
    }

    @Override // from Object
    public int hashCode ()
    {
        // For example, 2-1 hashes to 63.
        return rank * 31 + subrank;
    }

    @Override // from Object
    public boolean equals (Object other)
    {
        return (other instanceof RankPair &&
            rank == ((RankPair)other).rank &&
            subrank == ((RankPair)other).subrank);
    }

    @Override // from Object
    public String toString ()
    {
        // Formats 2-1 as "2-1".
        return rank + "-" + subrank;
    }
}
