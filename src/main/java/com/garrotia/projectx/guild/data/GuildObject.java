package com.garrotia.projectx.guild.data;

import com.garrotia.crowd.chat.data.SpeakMarshaller;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.util.Name;

/**
 * A guild, as shared with its online members: its name, its roster and its services.
 */
public class GuildObject extends DObject
{
    /** The field name of the <code>members</code> field. */
    public static final String MEMBERS = "members";

    /** The guild's id. */
    public int guildId;

    /** The guild's name. */
    public Name name;

    /** When the guild was formed. */
    public long formed;

    /** The guild's members. */
    public DSet<GuildMemberEntry> members = new DSet<GuildMemberEntry>();

    /** The message of the day. */
    public String motd = "";

    /** The most members the guild may have. */
    public int memberLimit = 100;

    /** Whether the guild is behind on its upkeep. */
    public boolean inDefault;

    /** The guild's peer services. */
    public GuildPeerMarshaller guildPeerService;

    /** The guild's chat service. */
    public SpeakMarshaller speakService;

    /** On a server that proxies the object, its oid on the server that hosts it. */
    public transient int remoteOid;

    /**
     * Returns whether the player is a member of at least the given rank (lower is higher).
     */
    public boolean hasRank (PlayerObject player, byte rank)
    {
        // The set is keyed by member name, so player.knight must be that same name.
        GuildMemberEntry entry = members.get(player.knight);
        // A lower number is a better rank, so rank 1 admits ranks 0 and 1. A player with no entry
        // never passes.
        return (entry != null) && entry.rank <= rank;
    }

    /** Same as {@link #hasRank}. */
    public boolean hasPermission (PlayerObject player, byte rank)
    {
        return hasRank(player, rank);
    }

    /** Returns whether the player may change the guild hall (officers may). */
    public boolean canEditHall (PlayerObject player)
    {
        // Rank 1 or better means the officers.
        return hasRank(player, (byte)1);
    }

    /** Returns whether the player may spend from the treasury (officers may). */
    public boolean canSpend (PlayerObject player)
    {
        return hasRank(player, (byte)1);
    }

    /** Returns whether the player may open or close the guild hall (officers may). */
    public boolean canToggleOpen (PlayerObject player)
    {
        return hasRank(player, (byte)1);
    }

    /** Returns whether the member may invite others (officers may). */
    public boolean canInvite (GuildMemberEntry member)
    {
        return (member != null) && member.isOfficer();
    }

    /** Returns whether the entry is that of a current member. */
    public boolean isActiveMember (GuildMemberEntry entry)
    {
        // Only the name is compared, so an outdated entry carrying a current member's name still
        // counts.
        return (entry != null) && members.containsKey(entry.name);
    }

    /**
     * Requests that the <code>element</code> be added to the <code>members</code> set.
     */
    public void addToMembers (GuildMemberEntry elem)
    {
        // This issues a request through the distributed object instead of changing members
        // directly.
        requestEntryAdd(MEMBERS, members, elem);
    }

    /**
     * Requests that the entry matching the supplied key be removed from the <code>members</code>
     * set.
     */
    public void removeFromMembers (Comparable<?> key)
    {
        // The key is the member's name, as GuildMemberEntry.getKey returns it.
        requestEntryRemove(MEMBERS, members, key);
    }

    /**
     * Requests that the specified entry be updated in the <code>members</code> set.
     */
    public void updateMembers (GuildMemberEntry elem)
    {
        // The entry replaces the one with the same name key.
        requestEntryUpdate(MEMBERS, members, elem);
    }
}
