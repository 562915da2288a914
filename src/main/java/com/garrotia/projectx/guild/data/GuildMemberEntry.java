package com.garrotia.projectx.guild.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.social.data.Whereabouts;
import com.garrotia.util.Name;

/**
 * A member of a guild, as listed in its {@link GuildObject}. Ranks run from 0 (the leader) down to
 * 4 (a new member); ranks 0 and 1 are officers.
 */
public class GuildMemberEntry extends SimpleStreamableObject
    implements DSet.Entry, Cloneable
{
    /** The member's knight name. */
    public Name name;

    /** The member's knight id. */
    public int knightId;

    /** The member's rank (lower is higher). */
    public byte rank;

    /** The member's place in command among members of the same rank. */
    public int commandOrder;

    /** When the member joined. */
    public long joined;

    /** Where the member is. */
    public Whereabouts whereabouts;

    public GuildMemberEntry (Name name, int knightId, byte rank, int commandOrder, long joined,
        Whereabouts whereabouts)
    {
        this.name = name;
        this.knightId = knightId;
        this.rank = rank;
        this.commandOrder = commandOrder;
        this.joined = joined;
        this.whereabouts = whereabouts;
    }

    /**
     * Creates an uninitialized entry (for unserialization).
     */
    public GuildMemberEntry ()
    {
    }

    /** Returns the member's knight id. */
    public int getKnightId ()
    {
        return knightId;
    }

    /** Same as {@link #getKnightId}. */
    public int getMemberId ()
    {
        return getKnightId();
    }

    /** Returns whether the member is an officer. */
    public boolean isOfficer ()
    {
        // Rank is a signed byte, so any negative rank also counts as an officer.
        return rank <= 1;
    }

    /** Returns whether the given member may promote, demote or remove this one. */
    public boolean canManage (GuildMemberEntry manager)
    {
        // The manager must be an officer of a strictly better rank. So a rank 1 officer cannot
        // manage another rank 1, and no rank from 0 to 4 can manage a rank 0 member.
        return (manager != null) && manager.isOfficer() && manager.rank < rank;
    }

    /** Same as {@link #canManage}. */
    public boolean canChangeStatus (GuildMemberEntry changer)
    {
        return canManage(changer);
    }

    // from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // Entries are keyed by name, so two entries with one name are the same member in a set,
        // whatever their knight ids.
        return name;
    }

    @Override
    public GuildMemberEntry clone ()
    {
        try {
            // This is a shallow copy: name and whereabouts stay shared with the original.
            return (GuildMemberEntry)super.clone();
        } catch (CloneNotSupportedException e) {
            // This cannot happen, since the class implements Cloneable.
            throw new AssertionError(e);
        }
    }
}
