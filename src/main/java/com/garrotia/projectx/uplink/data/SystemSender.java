package com.garrotia.projectx.uplink.data;

import com.garrotia.util.Name;

/**
 * The senders of system mail. Each has a sender id (zero or less, so it never matches a knight)
 * and a name that mail shows as its sender.
 */
public enum SystemSender
{
    /**
     * Ids count down from 0. A new sender needs an unused id of zero or less so it never matches a
     * knight.
     */
    SYSTEM(0), ORIENTATION(-1), PVP(-2), PROMO(-3), MAIL(-4);

    /** The id stored as the mail's sender id. */
    public final int senderId;

    /** The name shown as the mail's sender. */
    public final Name name;

    /**
     * Returns the sender with the given name, or null if it names none.
     */
    public static SystemSender valueOf (Name name)
    {
        for (SystemSender sender : values()) {
            if (sender.name.equals(name)) {
                return sender;
            }
        }
        return null;
    }

    /**
     * Returns whether the name is that of a system sender.
     */
    public static boolean isSystemName (Name name)
    {
        // A null name gives false rather than reaching valueOf.
        return (name != null) && valueOf(name) != null;
    }

    /**
     * Returns the translation key of a system sender's name.
     */
    public static String displayName (Name name)
    {
        // The name must be a system sender's. Otherwise valueOf returns null and this throws. For
        // example, ORIENTATION gives "m.sender_orientation".
        return "m.sender_" + valueOf(name).name().toLowerCase();
    }

    SystemSender (int senderId)
    {
        // name() is already set inside an enum constructor, so ORIENTATION gets "~orientation".
        this.senderId = senderId;
        // the tilde keeps system names apart from knights' names, which may not contain one
        this.name = new Name("~" + name().toLowerCase());
    }
}
