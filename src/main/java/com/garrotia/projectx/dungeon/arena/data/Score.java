package com.garrotia.projectx.dungeon.arena.data;

import com.google.common.collect.ComparisonChain;
import com.garrotia.projectx.dungeon.data.BasePartyMember;

/**
 * Defines a gladiator combatant's gladiator ID and score.
 */
public class Score extends BasePartyMember
    implements Comparable<Score>
{
    /** The member's score. */
    public int score;

    /**
     * The member id is also the key of this entry in the party's score set.
     */
    public Score (int memberId)
    {
        // Stores the member id as the key of this entry.
        super(memberId);
    }

    // for deserialization
    public Score ()
    {
    }

    /**
     * Compares in reverse, so natural ordering puts the highest score first; 300 sorts before 150.
     */
    public int compareTo (Score other)
    {
        // Only score is compared, so members with equal scores compare as equal.
        return ComparisonChain.start()
            .compare(other.score, score)
            .result();
    }
}
