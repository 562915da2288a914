package com.garrotia.projectx.uplink.data;

import com.garrotia.presents.dobj.DSet;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * Contains information about a new piece of mail.
 */
public class NewMailInfo
    implements DSet.Entry, Cloneable
{
    /** The mail id. */
    public long id;

    /** The sender's name. */
    public Name name;

    /** The type of the mail. */
    public MailType type;

    /**
     * Constructor for unserializing.
     */
    public NewMailInfo ()
    {
    }

    /**
     * Creates a new-mail-info object for the supplied mail details.
     */
    public NewMailInfo (long id, Name name, MailType type)
    {
        this.id = id;
        this.name = name;
        this.type = type;
    }

    // from DSet.Entry
    public Comparable<?> getKey ()
    {
        // The id is autoboxed to a Long, so entries are keyed and ordered by mail id.
        return id;
    }

    /**
     * Gets a notification message to display to the user.
     */
    public String getNotification ()
    {
        String key = "m.newmail";
        // A null type falls back to the plain "m.newmail" key.
        if (type != null) {
            switch (type) {
            // Only these three types get their own key, e.g. GUILD gives "m.newmail_guild"; SYSTEM
            // and USER share the plain key.
            case ANNOUNCE:
            case FRIEND:
            case GUILD:
                key = key + "_" + type.name().toLowerCase();
                break;
            }
        }
        // The sender is passed through the shared formatter so system, unknown and player names
        // are shown the same way as in the mail list.
        return MessageBundle.compose(key, ReceivedMail.displaySender(name));
    }

    @Override
    public NewMailInfo clone ()
    {
        try {
            return (NewMailInfo)super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot happen because this class implements Cloneable; the copy is shallow, so the
            // Name is shared.
            throw new AssertionError(e);
        }
    }
}
