package com.garrotia.projectx.uplink.server;

import com.google.common.base.Function;
import com.garrotia.projectx.admin.data.Announcement;
import com.garrotia.projectx.uplink.data.MailType;
import com.garrotia.projectx.uplink.data.NewMailInfo;
import com.garrotia.util.Name;

/**
 * Holds on to a copy of an {@link Announcement}'s data.
 */
public class AnnouncementInfo
{
    /** Extracts the new mail info from an announcement info. */
    public static final Function<AnnouncementInfo, NewMailInfo> TO_NEW_MAIL_INFO =
        new Function<AnnouncementInfo, NewMailInfo>() {

            // Returns the shared instance built in the constructor rather than a new object.
            @Override public NewMailInfo apply (AnnouncementInfo ann) {
                return ann.info;
            }
    };

    /** The announcement id. */
    public final long id;

    /** The name of the creator. */
    public final Name sender;

    /** The creation time. */
    public final long sent;

    /** The language for which the announcement is targeted. */
    public final String language;

    /** The announcement subject. */
    public final String subject;

    /** The announcement's body. */
    public final String body;

    /** The new mail info. */
    public final NewMailInfo info;

    public AnnouncementInfo (Announcement ann)
    {
        this.id = ann.id;
        this.sent = ann.sent;
        this.language = ann.language;
        // Assumes the subject, body and sender override are non-null; a null value here throws
        // NullPointerException.
        this.subject = ann.subject.trim();
        this.body = ann.body.trim();
        String override = ann.senderOverride.trim();
        // A blank or whitespace-only override falls back to the creator's name, otherwise the
        // trimmed override is shown as the sender.
        this.sender = "".equals(override) ? ann.sender.name : new Name(override);
        // Built once, so every recipient shares the same NewMailInfo; the ANNOUNCE type selects
        // the announcement notification and turns off translation and reply.
        this.info = new NewMailInfo(id, sender, MailType.ANNOUNCE);
    }
}
