package com.garrotia.projectx.social.data;

public enum SocialCodes$Group
{
    /** The party group. */
    PARTY("m.party", "party"),

    /** The friend group. */
    FRIEND("m.friend", "friend"),

    /** The guild group. */
    GUILD("m.guild", "guild"),

    /** The offline group. */
    OFFLINE("m.offline_up", "offline"),

    /**
     * Shares the label and icon with FRIEND; only the constant tells the two apart.
     */
    FRIEND_OFFLINE("m.friend", "friend"),

    /**
     * Shares the label and icon with GUILD in the same way.
     */
    GUILD_OFFLINE("m.guild", "guild"),

    /** The ignored players group. */
    IGNORED("m.ignored", "ignored");

    /** Returns a string representation of this object. */
    @Override
    public final String toString ()
    {
        return _type;
    }

    public final String getIcon ()
    {
        return _icon;
    }

    /**
     * Construct a type.
     */
    SocialCodes$Group (String type, String icon)
    {
        _type = type;
        // Icon names map to paths, e.g. "party" becomes "ui/icon/social/party.png"; a null name
        // keeps a null path.
        _icon = (icon == null) ? null : "ui/icon/social/" + icon + ".png";
    }

    protected final String _type;

    /** File path for the group icon. Can be <code>null</code>. */
    protected final String _icon;
}
