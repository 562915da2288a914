package com.garrotia.projectx.uplink.server.persist;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.util.Tuple3;

import com.garrotia.export.util.ExportUtil;
import com.garrotia.util.Name;

import com.garrotia.projectx.server.persist.KnightRecord;
import com.garrotia.projectx.uplink.data.MailAttachment;
import com.garrotia.projectx.uplink.data.MailType;

/**
 * Stores the knights' mail and their read/deleted status of announcements.
 */
@Singleton
public class UplinkRepository extends DepotRepository
{
    @Inject public UplinkRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Inserts a piece of mail, unread and sent now, assigning its id.
     */
    public void insert (MailRecord rec)
    {
        // Any unread flag or sent time set by the caller is replaced here. typeName and
        // attachmentData are the stored forms of type and attachment, which fill turns back after
        // loading.
        rec.unread = true;
        rec.sent = new Timestamp(System.currentTimeMillis());
        rec.typeName = (rec.type == null) ? null : rec.type.name();
        rec.attachmentData = (rec.attachment == null) ? null : KnightRecord.toBytes(rec.attachment);
        super.insert(rec);
    }

    /**
     * Loads the knight's mail: all of it, or that with the given ids.
     */
    public List<MailRecord> getMail (Iterable<Long> ids, int knightId)
    {
        List<MailRecord> mail = Lists.newArrayList();
        // A null id list selects all of the knight's mail, while an empty one selects none.
        // Keeping the ids in a set makes each check quick, and a repeated id still yields its mail
        // only once.
        Set<Long> wanted = (ids == null) ? null : Sets.newHashSet(ids);
        for (MailRecord rec : loadReceived(knightId)) {
            if (wanted == null || wanted.contains(rec.id)) {
                mail.add(rec);
            }
        }
        return mail;
    }

    /**
     * Returns the id, sender id and type of each of the knight's unread mail.
     */
    public List<Tuple3<Long, Integer, MailType>> getNewMailInfo (int knightId)
    {
        List<Tuple3<Long, Integer, MailType>> info = Lists.newArrayList();
        for (MailRecord rec : loadReceived(knightId)) {
            if (rec.unread) {
                info.add(new Tuple3<Long, Integer, MailType>(rec.id, rec.senderId, rec.type));
            }
        }
        return info;
    }

    /**
     * Returns the names of the knights from whom the knight has unread mail.
     */
    public List<Name> getUnreadSenders (int knightId)
    {
        List<Name> senders = Lists.newArrayList();
        for (MailRecord rec : loadReceived(knightId)) {
            // A sender id of 0 or below is mail from the game, the same split hasUnreadSystemMail
            // uses. Several unread mails from one knight give his name several times, and a sender
            // with no knight record is left out.
            if (rec.unread && rec.senderId > 0) {
                KnightRecord krec = load(KnightRecord.getKey(rec.senderId));
                if (krec != null) {
                    senders.add(krec.getName());
                }
            }
        }
        return senders;
    }

    /**
     * Returns whether the knight has unread mail from the game.
     */
    public boolean hasUnreadSystemMail (int knightId)
    {
        for (MailRecord rec : loadReceived(knightId)) {
            if (rec.unread && rec.senderId <= 0) {
                return true;
            }
        }
        return false;
    }

    /**
     * Marks the given mail of the knight as read.
     */
    public void setMailRead (int knightId, Iterable<Long> ids)
    {
        for (Long id : ids) {
            MailRecord rec = load(MailRecord.getKey(id));
            // Ids that are unknown or belong to another knight's mail are skipped without notice.
            // Each id costs a load plus an update.
            if (rec != null && rec.recipientId == knightId) {
                updatePartial(MailRecord.getKey(id), MailRecord.UNREAD, false);
            }
        }
    }

    /**
     * Deletes the given mail of the knight.
     */
    public void deleteMail (int knightId, Iterable<Long> ids)
    {
        for (Long id : ids) {
            MailRecord rec = load(MailRecord.getKey(id));
            // Only the knight's own mail is deleted, and unknown ids are skipped.
            if (rec != null && rec.recipientId == knightId) {
                delete(MailRecord.getKey(id));
            }
        }
    }

    /**
     * Deletes all mail received by the knight, and its announcement status.
     */
    public void deleteAllMail (int knightId)
    {
        from(MailRecord.class).where(MailRecord.RECIPIENT_ID.eq(knightId)).delete();
        from(AnnouncementStatusRecord.class).where(
            AnnouncementStatusRecord.KNIGHT_ID.eq(knightId)).delete();
    }

    /**
     * Deletes the mail older than the given age.
     *
     * @return the deleted mail whose attachments had not been accepted, to be returned to their
     * senders.
     */
    public List<MailRecord> deleteOld (long age, TimeUnit unit)
    {
        // For example, age 30 in DAYS puts the cutoff 2,592,000,000 ms before now. Only mail sent
        // strictly before the cutoff goes.
        Timestamp cutoff = new Timestamp(System.currentTimeMillis() - unit.toMillis(age));
        List<MailRecord> unclaimed = Lists.newArrayList();
        for (MailRecord rec :
                from(MailRecord.class).where(MailRecord.SENT.lessThan(cutoff)).select()) {
            delete(MailRecord.getKey(rec.id));
            // fill runs on the copy already in memory. It decodes an attachment only when that
            // attachment has not been accepted, so accepted ones never count as unclaimed.
            fill(rec);
            if (rec.attachment != null) {
                unclaimed.add(rec);
            }
        }
        return unclaimed;
    }

    /**
     * Returns the id of a mail from the sender to the recipient of the given type whose
     * attachment is waiting to be accepted, or 0.
     */
    public long findAttachment (int recipientId, int senderId, MailType type)
    {
        for (MailRecord rec : loadReceived(recipientId)) {
            // This tests attachmentData plus the accepted flag, the same condition fill uses to
            // decode. The first match is returned, and 0 means there was none.
            if (rec.senderId == senderId && rec.type == type && rec.attachmentData != null &&
                    !rec.attachmentAccepted) {
                return rec.id;
            }
        }
        return 0L;
    }

    /**
     * Returns the waiting attachment of the knight's mail with its type and sender, or null.
     */
    public Tuple3<MailAttachment, MailType, Integer> getAttachment (int knightId, long id)
    {
        // fill passes a null record through, so an unknown id returns null. A mail that has no
        // attachment still gives a tuple, with a null attachment.
        MailRecord rec = fill(load(MailRecord.getKey(id)));
        if (rec == null || rec.recipientId != knightId || rec.attachmentAccepted) {
            return null;
        }
        return new Tuple3<MailAttachment, MailType, Integer>(rec.attachment, rec.type, rec.senderId);
    }

    /**
     * Marks the mail's attachment as accepted.
     */
    public void acceptAttachment (long id)
    {
        updatePartial(MailRecord.getKey(id), MailRecord.ATTACHMENT_ACCEPTED, true);
    }

    /**
     * Puts an accepted attachment back in the mailbox, with the given mail type.
     */
    public void resetAttachment (long id, MailType type)
    {
        // Only typeName is written here; type is derived from it when the mail is next loaded.
        updatePartial(MailRecord.getKey(id), MailRecord.ATTACHMENT_ACCEPTED, false,
            MailRecord.TYPE_NAME, (type == null) ? null : type.name());
    }

    /**
     * Loads the answers given to the identified survey.
     */
    public List<CompletedSurveyRecord> loadCompletedSurveys (int surveyId)
    {
        return from(CompletedSurveyRecord.class).where(
            CompletedSurveyRecord.SURVEY_ID.eq(surveyId)).select();
    }

    /**
     * Returns the ids of the announcements the knight has read or deleted.
     */
    public List<Long> readAnnouncementIds (int knightId)
    {
        // Both read and deleted announcements are included, since the status map holds both.
        return Lists.newArrayList(getAnnouncementStatus(knightId).keySet());
    }

    /**
     * Returns the knight's status of announcements: true for deleted, false for read (unread
     * ones are absent).
     */
    public Map<Long, Boolean> getAnnouncementStatus (int knightId)
    {
        Map<Long, Boolean> status = Maps.newHashMap();
        for (AnnouncementStatusRecord rec : from(AnnouncementStatusRecord.class).where(
                AnnouncementStatusRecord.KNIGHT_ID.eq(knightId)).select()) {
            status.put(rec.announcementId, rec.deleted);
        }
        return status;
    }

    /**
     * Marks the given announcements as read by the knight (deleted ones stay deleted).
     */
    public void setAnnouncementsRead (int knightId, Iterable<Long> ids)
    {
        for (Long id : ids) {
            // A status is written only where none exists yet, so a deleted status is never turned
            // back into read.
            if (load(AnnouncementStatusRecord.getKey(knightId, id)) == null) {
                storeStatus(knightId, id, false);
            }
        }
    }

    /**
     * Marks the given announcements as deleted by the knight.
     */
    public void deleteAnnouncements (int knightId, Iterable<Long> ids)
    {
        for (Long id : ids) {
            storeStatus(knightId, id, true);
        }
    }

    /**
     * Deletes all status of the given (withdrawn) announcements.
     */
    public void deleteAnnouncements (Set<Long> ids)
    {
        // An empty set is skipped so that no IN clause with no values is built.
        if (!ids.isEmpty()) {
            from(AnnouncementStatusRecord.class).where(
                AnnouncementStatusRecord.ANNOUNCEMENT_ID.in(ids)).delete();
        }
    }

    protected void storeStatus (int knightId, long announcementId, boolean deleted)
    {
        AnnouncementStatusRecord rec = new AnnouncementStatusRecord();
        rec.knightId = knightId;
        rec.announcementId = announcementId;
        rec.deleted = deleted;
        store(rec);
    }

    /**
     * Loads the mail received by the knight, oldest first.
     */
    protected List<MailRecord> loadReceived (int knightId)
    {
        List<MailRecord> mail = Lists.newArrayList();
        for (MailRecord rec : from(MailRecord.class).where(
                MailRecord.RECIPIENT_ID.eq(knightId)).select()) {
            mail.add(fill(rec));
        }
        return mail;
    }

    /**
     * Fills in the fields of a loaded mail that are not stored as they are read (an accepted
     * attachment is left out).
     */
    protected static MailRecord fill (MailRecord rec)
    {
        if (rec != null) {
            // valueOf throws when a stored name no longer matches a MailType.
            rec.type = (rec.typeName == null) ? null : MailType.valueOf(rec.typeName);
            try {
                // An accepted attachment is not decoded, so a null attachment means either "none"
                // or "accepted".
                rec.attachment = (rec.attachmentData == null || rec.attachmentAccepted) ? null :
                    (MailAttachment)ExportUtil.fromBytes(rec.attachmentData);
            } catch (Exception e) {
                // The id of the failing mail goes into the message.
                throw new RuntimeException("Failed to import attachment of mail " + rec.id, e);
            }
        }
        return rec;
    }

    /**
     * Lists the record classes this repository manages.
     */
    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(MailRecord.class);
        classes.add(AnnouncementStatusRecord.class);
        classes.add(CompletedSurveyRecord.class);
    }
}
