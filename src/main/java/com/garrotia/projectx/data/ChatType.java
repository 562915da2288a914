package com.garrotia.projectx.data;

import com.garrotia.opengl.renderer.Color4f;

/**
 * The many types of chat messages.
 */
public enum ChatType
{
    /** The default (current) chat type. */
    DEFAULT(null, null),

    /** Chat to party members. */
    PARTY(null, null),

    /** Tells. */
    TELL(new Color4f(0.95f, 0.50f, 1.00f, 1.00f), null),

    /** Chat for admins. */
    ADMIN(new Color4f(0.58f, 0.44f, 0.86f, 1.00f), null),

    /** Chat to guild members. */
    GUILD(new Color4f(0.42f, 0.71f, 0.46f, 1.00f), null),

    /** Chat to officers. */
    OFFICER(new Color4f(0.00f, 1.00f, 0.00f, 1.00f), null),

    /** Zone-wide chat. */
    ZONE_GENERAL(new Color4f(1.00f, 0.93f, 0.64f, 1.00f), "m.zone_prefix"),

    /** Zone-wide trade chat. */
    ZONE_TRADE(new Color4f(1.00f, 0.93f, 0.64f, 1.00f), "m.trade_prefix"),

    /** Chat to team members. */
    PVP_TEAM(new Color4f(0.44f, 0.58f, 0.86f, 1.00f), "m.team_prefix"),

    /** Chat to other watchers. */
    PVP_WATCH(new Color4f(0.86f, 0.86f, 0.44f, 1.00f), "m.watch_prefix");

    /** The color to use for the text. */
    public final Color4f color;

    /** The prefix added to the message. */
    public final String prefix;

    /**
     * Given the encoded local type, extracts the enum value, or <code>null</code> if it's not a
     * known value.
     */
    public static ChatType fromLocalType (String lType)
    {
        // Only strings carrying the prefix that toString adds are decoded; a null lType throws
        // here rather than returning null.
        if (lType.startsWith("px_")) {
            try {
                // For "px_GUILD" this yields GUILD; an unknown or misspelled suffix makes valueOf
                // throw, which is caught below.
                return ChatType.valueOf(lType.substring("px_".length(), lType.length()));
            } catch (Exception e) {
                // fall through and return null
            }
        }
        // Reached both when the prefix is missing and when the suffix names no constant.
        return null;
    }

    /**
     * Creates a chat type with the specified values.
     */
    ChatType (Color4f color, String prefix)
    {
        this.color = color;
        this.prefix = prefix;
    }

    @Override // documentation inherited
    public final String toString ()
    {
        // Must stay in step with fromLocalType, which strips exactly this prefix before calling
        // valueOf.
        return "px_" + name();
    }
}
