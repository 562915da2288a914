package com.garrotia.projectx.uplink.server.persist;

import java.sql.Timestamp;

import com.google.common.base.Function;
import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.projectx.uplink.data.MailAttachment;
import com.garrotia.projectx.uplink.data.MailType;

/**
 * A piece of mail sent to a knight by another knight or by the game (sender ids of 0 or less).
 */
public class MailRecord extends PersistentRecord
{
    /** Extracts the sender's id. */
    public static final Function<MailRecord, Integer> TO_SENDER =
        new Function<MailRecord, Integer>() {
            // System mail gives a sender id of zero or less here, since senderId holds either a
            // knight or a SystemSender id.
            public Integer apply (MailRecord rec) {
                return rec.senderId;
            }
        };

    // AUTO-GENERATED: FIELDS START
    public static final Class<MailRecord> _R = MailRecord.class;
    public static final ColumnExp<Long> ID = colexp(_R, "id");
    public static final ColumnExp<Integer> RECIPIENT_ID = colexp(_R, "recipientId");
    public static final ColumnExp<Integer> SENDER_ID = colexp(_R, "senderId");
    public static final ColumnExp<Boolean> UNREAD = colexp(_R, "unread");
    public static final ColumnExp<Timestamp> SENT = colexp(_R, "sent");
    public static final ColumnExp<String> TYPE_NAME = colexp(_R, "typeName");
    public static final ColumnExp<Boolean> ATTACHMENT_ACCEPTED = colexp(_R, "attachmentAccepted");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The mail's id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public long id;

    /** The receiving knight. */
    public int recipientId;

    /** The sending knight, or the system sender's id. */
    public int senderId;

    /** The subject. */
    public String subject;

    /** The body. */
    public String body;

    /** The exported attachment, if any. */
    @Column(nullable=true)
    public byte[] attachmentData;

    /** Whether the attachment has been accepted. */
    public boolean attachmentAccepted;

    /** The name of the {@link MailType}, or null. */
    @Column(nullable=true)
    public String typeName;

    /** Whether the recipient has yet to read the mail. */
    public boolean unread;

    /** When the mail was sent: set on insertion. */
    public Timestamp sent;

    /** The attachment, if any (kept in {@link #attachmentData}). */
    public transient MailAttachment attachment;

    /** The mail's type, if any (kept in {@link #typeName}). */
    public transient MailType type;

    /**
     * Only the transient attachment and type are set. attachmentData and typeName stay null,
     * unread and attachmentAccepted stay false, and sent stays null.
     */
    public MailRecord (int recipientId, int senderId, String subject, String body,
                       MailAttachment attachment, MailType type)
    {
        this.recipientId = recipientId;
        this.senderId = senderId;
        this.subject = subject;
        this.body = body;
        this.attachment = attachment;
        this.type = type;
    }

    /**
     * Creates a blank record.
     */
    public MailRecord ()
    {
    }

    // AUTO-GENERATED: METHODS START
    public static Key<MailRecord> getKey (long id)
    {
        // The id is generated on insert, so a record's key is only meaningful after it has been
        // stored.
        return newKey(_R, id);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(ID); }
}
