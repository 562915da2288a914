package com.garrotia.projectx.peer.data;

import com.google.common.primitives.Ints;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.util.Name;

/**
 * A party in a dungeon level, with what another node needs to match players to it.
 */
public class LevelPartyInfo extends PartyInfo
{
    /** The most members the party may have. */
    public int memberLimit;

    /** Whether only the leader's friends and guild may join. */
    public boolean inviteOnly;

    /** Whether the leader's friends may join an invite-only party. */
    public boolean allowFriends;

    /** The id of the party's guild, or 0. */
    public int guildId;

    /** Whether the party is in a lobby. */
    public boolean lobby;

    /** When the party entered its floor. */
    public long floorEntered;

    /** How many seconds after entering its floor the party takes new players. */
    public int matchSeconds;

    /** The ids of the knights booted from the party. */
    public int[] bootedIds;

    /** Whether the party's floor is closed to new players. */
    public boolean restricted;

    public LevelPartyInfo (int partyOid, int gateId, int floor, String scene, Name[] members,
        int memberLimit, boolean inviteOnly, boolean allowFriends, int guildId, String language,
        boolean lobby, long floorEntered, int matchSeconds, int[] bootedIds, boolean restricted)
    {
        // The language is a later argument here but the third argument of the parent constructor.
        super(partyOid, gateId, language, floor, scene, members);
        this.memberLimit = memberLimit;
        this.inviteOnly = inviteOnly;
        this.allowFriends = allowFriends;
        this.guildId = guildId;
        this.lobby = lobby;
        this.floorEntered = floorEntered;
        this.matchSeconds = matchSeconds;
        this.bootedIds = bootedIds;
        this.restricted = restricted;
    }

    /**
     * Creates an uninitialized instance (for unserialization).
     */
    public LevelPartyInfo ()
    {
    }

    /**
     * Returns whether the party has room and its floor is open.
     */
    public boolean isOpen ()
    {
        // Example: with a limit of 4, three members leave it open and four close it. A limit of 0
        // is never open.
        return !restricted && members.length < memberLimit;
    }

    /**
     * Returns whether the player may join: not booted, and the party is open to all or is the
     * player's guild's.
     */
    public boolean isMatch (PlayerObject player)
    {
        // The booted check comes first, so a booted player never matches, open party or not. A
        // player with guild id 0 never matches an invite-only party, even one whose guild id is 0.
        return !Ints.contains(bootedIds, player.knightId) &&
            (!inviteOnly || (player.guildId != 0 && player.guildId == guildId));
    }
}
