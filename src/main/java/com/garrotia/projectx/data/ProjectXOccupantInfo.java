package com.garrotia.projectx.data;

import com.garrotia.tudey.data.TudeyOccupantInfo;
import com.garrotia.util.Name;

/**
 * Extends the {@link TudeyOccupantInfo} with Project X data.
 */
public class ProjectXOccupantInfo extends TudeyOccupantInfo
{
    /** Refers to the various occupant types. */
    public enum Type
    {
        /** Ye average Joe. */
        NORMAL,

        /** Indicates a GameMaster. */
        GAME_MASTER("ui/icon/rank/game_master.png"),

        /** A player on a guest account. */
        GUEST("ui/icon/rank/guest.png");

        Type ()
        {
            this(null);
        }

        Type (String icon)
        {
            _icon = icon;
        }

        /** Returns the rank icon that marks this type, or null for a normal player. */
        public String getIcon ()
        {
            return _icon;
        }

        public boolean isNormal ()
        {
            return this == NORMAL;
        }

        protected final String _icon;
    }

    /** Our occupant type, used to differentiate game masters from normal users. */
    public Type type;

    /** The color tint associated with the occupant. */
    public int color;

    /** The display name of the guild to which the occupant belongs, or null. */
    public Name guild;

    /**
     * Constructs an occupant info with the data from the supplied player object.
     */
    public ProjectXOccupantInfo (PlayerObject player)
    {
        super(player);
        // The occupant's username is replaced by the knight name, so listeners see the knight
        // rather than the account name.
        username = player.knight;
        type = player.getType();
        // Color and guild are copied at construction time; later changes to the player object are
        // not reflected here.
        color = player.color;
        guild = player.guild;
    }

    /**
     * Creates an uninitialized occupant info instance (for unserialization).
     */
    public ProjectXOccupantInfo ()
    {
    }

    /** Returns whether this occupant is the given player. */
    public boolean isSelf (PlayerObject player)
    {
        return player != null && bodyOid != null && bodyOid.intValue() == player.getOid();
    }

    /** Returns whether this occupant belongs to the given player's guild. */
    public boolean isGuildmate (PlayerObject player)
    {
        return player != null && guild != null && guild.equals(player.guild);
    }

    /** Returns whether this occupant is on the given player's friends list. */
    public boolean isFriend (PlayerObject player)
    {
        return player != null && username != null && player.friends.containsKey(username);
    }
}
