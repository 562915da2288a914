package com.garrotia.projectx.social.data;

/**
 * Codes used by the social panels.
 */
public interface SocialCodes
{
    /**
     * The constants are declared in display order: events, then today, this week and last week.
     * ordinal() and values() follow this order.
     */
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

        /**
         * Callers that need the constant's name must use name(), since toString returns this key.
         */
        protected final String _type;
    }
}
