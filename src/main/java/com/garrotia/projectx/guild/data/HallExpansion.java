package com.garrotia.projectx.guild.data;

import com.google.common.base.CaseFormat;
import com.google.common.collect.ImmutableSet;

import java.util.Set;

/**
 * The expansions that a guild may build onto its hall, each unlocked by a ticket and perhaps
 * requiring others first. (None is defined yet.)
 */
public enum HallExpansion
{
    ;

    /** The expansions that must be built before this one. */
    public final Set<HallExpansion> prerequisites;

    /**
     * Returns whether the expansion may be removed from a hall with the given expansions: none of
     * them may require it.
     */
    public final boolean isRemovable (Set<HallExpansion> current)
    {
        for (HallExpansion other : current) {
            if (other.prerequisites.contains(this)) {
                return false;
            }
        }
        return true;
    }

    /**
     * Returns the name of the ticket that unlocks the expansion.
     */
    public final String getTicketName ()
    {
        return "Ticket/Guild/Expansion/" +
            CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, name());
    }

    HallExpansion (HallExpansion... prerequisites)
    {
        this.prerequisites = ImmutableSet.copyOf(prerequisites);
    }
}
