package com.garrotia.projectx.social.data;

/**
 * Codes used by the social panels.
 */
public interface SocialCodes
{
    public enum Group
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
        Group (String type, String icon)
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

    public enum FeedGroup
    {
        /** The events group. */
        EVENTS("g.events"),

        /** The group containing today's feed items. */
        TODAY("g.today"),

        /** The group containing this week's feed items. */
        THIS_WEEK("g.this_week"),

        /** The group containing last week's feed items. */
        LAST_WEEK("g.last_week");

        /** Returns a string representation of this object. */
        @Override
        public final String toString ()
        {
            // toString returns the message key rather than the constant name, so it can go straight to
            // a bundle lookup.
            return _type;
        }

        /**
         * Construct a type.
         */
        FeedGroup (String type)
        {
            _type = type;
        }

        protected final String _type;
    }
}
