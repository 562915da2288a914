package com.garrotia.projectx.social.data;

import com.google.common.collect.ImmutableList;

import java.util.List;

/**
 * Contains text identifiers for the various social groups players can reside in.
 */
public enum Group
{
    /** The player's party. */
    PARTY("m.party", "party"),
    /** The player's friends. */
    FRIEND("m.friend", "friend"),
    /** The player's guild. */
    GUILD("m.guild", "guild"),
    /** Offline players. */
    OFFLINE("m.offline_up", "offline"),
    /** Offline friends. */
    FRIEND_OFFLINE("m.friend", "friend"),
    /** Offline guild mates. */
    GUILD_OFFLINE("m.guild", "guild"),
    /** Ignored players. */
    IGNORED("m.ignored", "ignored"),
    /**
     * The lone semicolon lets constants be added or reordered without touching the preceding line.
     */
    ;

    /** A list of the values. */
    public static final List<Group> VALUES = ImmutableList.copyOf(values());

    /**
     * Returns the text identifying this group.
     */
    public String toString ()
    {
        // Returns the message key rather than the constant name. Use name() when the identifier is
        // needed.
        return _type;
    }

    /**
     * Returns true if this group has a displayed icon.
     */
    public boolean isDisplayed ()
    {
        // Every constant shown passes an icon, so this is currently true for all of them.
        return _icon != null;
    }

    /**
     * Returns the displayed icon for this group or <code>null</code> if the
     * group has no icon.
     */
    public String getIcon ()
    {
        return _icon;
    }

    /**
     * Creates a new group with the supplied type string and no icon.
     */
    private Group (String type)
    {
        this(type, null);
    }

    /**
     * Creates a new group with the supplied type string and icon name.
     */
    private Group (String type, String icon)
    {
        _type = type;
        // For example, "party" becomes "ui/icon/social/party.png".
        _icon = (icon == null) ? null : "ui/icon/social/" + icon + ".png";
    }

    protected String _type;
    protected boolean _displayed;
    protected String _icon;
}
