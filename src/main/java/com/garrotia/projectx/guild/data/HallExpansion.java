package com.garrotia.projectx.guild.data;

import com.google.common.base.CaseFormat;
import com.google.common.collect.ImmutableSet;
import com.garrotia.config.ConfigManager;
import com.garrotia.projectx.item.config.ItemConfig;

import java.util.Set;

/**
 * The expansions that a guild may build onto its hall, each unlocked by a ticket and perhaps
 * requiring others first. (None is defined yet.)
 */
public enum HallExpansion
{
    /**
     * No constants are declared yet. A new constant may list only constants declared before it as
     * prerequisites, since a later one is an illegal forward reference.
     */
    ;

    /** The expansions that must be built before this one. */
    public final Set<HallExpansion> prerequisites;

    /**
     * Returns whether the expansion may be removed from a hall with the given expansions: none of
     * them may require it.
     */
    public final boolean isRemovable (Set<HallExpansion> current)
    {
        // An empty set of current expansions gives true.
        for (HallExpansion other : current) {
            // Only direct prerequisites are checked, not the prerequisites of prerequisites.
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
        // For example, a constant BIG_ROOM gives Ticket/Guild/Expansion/BigRoom.
        return "Ticket/Guild/Expansion/" +
            CaseFormat.UPPER_UNDERSCORE.to(CaseFormat.UPPER_CAMEL, name());
    }

    /**
     * Returns the cost of installing the expansion: the buy price of its ticket.
     */
    public final int getInstallationCost (ConfigManager cfgmgr)
    {
        return getTicket(cfgmgr).getItemProps(cfgmgr).buyPrice;
    }

    /**
     * Returns the upkeep that the expansion adds to the hall, as its ticket gives it.
     */
    public final int getUpkeepCost (ConfigManager cfgmgr)
    {
        return getTicket(cfgmgr).upkeep;
    }

    private ItemConfig.Ticket getTicket (ConfigManager cfgmgr)
    {
        ItemConfig config = cfgmgr.getConfig(ItemConfig.class, getTicketName());
        // The cast requires the config to resolve to a Ticket; any other type throws
        // ClassCastException.
        return (ItemConfig.Ticket)config.resolveOriginal(cfgmgr);
    }

    HallExpansion (HallExpansion... prerequisites)
    {
        // The set is copied into an immutable set, so duplicates collapse and it cannot change
        // afterwards.
        this.prerequisites = ImmutableSet.copyOf(prerequisites);
    }
}
