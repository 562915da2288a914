package com.garrotia.projectx.uplink.data;

import com.google.common.collect.ComparisonChain;
import com.garrotia.io.Streamable;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

/**
 * Mail as it appears to the knight.
 */
public class ReceivedMail
    implements Comparable<ReceivedMail>, Streamable
{
    /** Returns a displayable version of a message's sender's name. */
    public static String displaySender (Name sender)
    {
        // System names are checked first, then null maps to an unknown-sender key, and player
        // names are tainted so they are never translated.
        return SystemSender.isSystemName(sender)? SystemSender.displayName(sender) :
            (sender == null) ? "m.sender_unknown" : MessageBundle.taint(sender);
    }

    /** The mail id. */
    public long id;

    /** The sender's knight name. */
    public Name sender;

    /** Set if the mail hasn't been read by the knight yet. */
    public boolean unread;

    /** The time at which the mail was sent. */
    public long sent;

    /** The subject of the mail. */
    public String subject;

    /** The actual text of the mail. */
    public String body;

    /** The attachment on the mail, or null if the mail has none. */
    public MailAttachment attachment;

    /** The type of message. */
    public MailType type;

    /**
     * Creates a new mail object.
     */
    public ReceivedMail (long id, Name sender, boolean unread, long sent, String subject,
                         String body, MailAttachment attachment, MailType type)
    {
        this.id = id;
        this.sender = sender;
        this.unread = unread;
        this.sent = sent;
        this.subject = subject;
        this.body = body;
        this.attachment = attachment;
        this.type = type;
    }

    /**
     * Serialization constructor.
     */
    public ReceivedMail ()
    {
    }

    /**
     * Returns whether we can send a reply to this message.
     */
    public boolean canReply ()
    {
        // There is no one to answer when the sender is null, the mail is an announcement, or the
        // sender is a system name.
        return sender != null && type != MailType.ANNOUNCE && !SystemSender.isSystemName(sender);
    }

    /**
     * Returns a displayable version of the message's sender's name.
     */
    public String displaySender (MessageBundle msgs)
    {
        // System and unknown senders come back as keys and get translated here; tainted player
        // names pass through unchanged.
        return msgs.xlate(displaySender(sender));
    }

    /**
     * Returns a displayable version of the message's subject.
     */
    public String displaySubject (MessageBundle msgs)
    {
        // Player and announcement subjects are shown verbatim, while system subjects are message
        // keys.
        return translate() ? msgs.xlate(subject) : subject;
    }

    /**
     * Returns a displayable version of the message body (may contain links or styles).
     */
    public String displayBody (MessageBundle msgs)
    {
        // Follows the same rule as the subject.
        return translate() ? msgs.xlate(body) : body;
    }

    /**
     * Returns whether we should attempt to translate mail headers and body.
     */
    protected boolean translate ()
    {
        // only mail from system senders that isn't an announcement is translatable
        return (type != MailType.ANNOUNCE && SystemSender.isSystemName(sender));
    }

    /**
     * The arguments are reversed so the newest mail sorts first; for example, mail sent at 200
     * sorts before mail sent at 100.
     */
    @Override
    public int compareTo (ReceivedMail that)
    {
        return ComparisonChain.start().compare(that.sent, this.sent).result();
    }
}
