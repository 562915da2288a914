/*
 * Carries in-game mail between knights, system senders and active announcements, and applies what
 * is attached to that mail. Client requests arrive through the UplinkService methods, which check
 * the caller, post database work to the main invoker and finish in requestCompleted, where player
 * objects are changed and recipients are told of new mail through a peer knight action. User mail
 * passes through deliver, deliver2, deliver3 and deliver4, which take crowns, crystal and items
 * first and wrap the listener so each one is restored if a later step fails. Active announcements
 * are cached per language in immutable maps that are rebuilt on every event from the announcement
 * config object, and init must run before that cache is read.
 */
package com.garrotia.projectx.uplink.server;

import com.google.common.base.Function;
import com.google.common.base.Joiner;
import com.google.common.base.Objects;
import com.google.common.base.Preconditions;
import com.google.common.base.Predicate;
import com.google.common.base.Predicates;
import com.google.common.collect.ImmutableMap;
import com.google.common.collect.ImmutableSet;
import com.google.common.collect.Iterables;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Longs;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.util.Tuple3;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;
import com.garrotia.config.ConfigManager;
import com.garrotia.config.ConfigReference;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.EventListener;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationManager;
import com.garrotia.presents.server.PresentsDObjectMgr;
import com.garrotia.projectx.admin.data.Announcement;
import com.garrotia.projectx.admin.server.ProjectXAdminManager;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.guild.server.GuildManager;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.server.ItemManager;
import com.garrotia.projectx.peer.server.ProjectXPeerManager;
import com.garrotia.projectx.server.PlayerLocal;
import com.garrotia.projectx.server.ProjectXClientManager;
import com.garrotia.projectx.server.ProjectXCoinManager;
import com.garrotia.projectx.server.persist.KnightInfoRecord;
import com.garrotia.projectx.server.persist.KnightRepository;
import com.garrotia.projectx.social.server.SocialManager;
import com.garrotia.projectx.tx.server.TransactionManager;
import com.garrotia.projectx.uplink.Log;
import com.garrotia.projectx.uplink.data.BulkMail;
import com.garrotia.projectx.uplink.data.CompletedSurvey;
import com.garrotia.projectx.uplink.data.FriendRequest;
import com.garrotia.projectx.uplink.data.GuildInvite;
import com.garrotia.projectx.uplink.data.MailAttachment;
import com.garrotia.projectx.uplink.data.MailType;
import com.garrotia.projectx.uplink.data.MultiAttachment;
import com.garrotia.projectx.uplink.data.NewMailInfo;
import com.garrotia.projectx.uplink.data.ReceivedMail;
import com.garrotia.projectx.uplink.data.SentMail;
import com.garrotia.projectx.uplink.data.SystemSender;
import com.garrotia.projectx.uplink.data.UplinkMarshaller;
import com.garrotia.projectx.uplink.server.persist.CompletedSurveyRecord;
import com.garrotia.projectx.uplink.server.persist.MailRecord;
import com.garrotia.projectx.uplink.server.persist.UplinkRepository;
import com.garrotia.projectx.util.Resulting;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.concurrent.TimeUnit;

import javax.annotation.Nullable;

/**
 * Manages mail delivery.
 */
@Singleton
public class UplinkManager
    implements UplinkProvider
{
    /**
     * Fills the system sender name table, builds the listener that rebuilds the announcement
     * cache, and registers this provider so UplinkMarshaller requests reach the UplinkService
     * methods here. The listener is only attached in init, because the injected admin manager is
     * not yet set while the constructor runs.
     */
    @Inject public UplinkManager (InvocationManager invmgr)
    {
        // fill in the system names map
        for (SystemSender sender : SystemSender.values()) {
            // toSenderName consults this table only for sender ids at or below zero.
            _systemNames.put(sender.senderId, sender.name);
        }

        // create our change listener
        _cfgListener = new EventListener() {
            public void eventReceived (DEvent event) {
                // Any event on the config object, whatever field it touches, rebuilds the whole
                // cache.
                regenerateAnnouncements();
            }
        };

        // register our invocation service
        invmgr.registerProvider(this, UplinkMarshaller.class, "presents");
    }

    /**
     * Initializes the uplink manager and plugs it into its dependencies.
     */
    public void init ()
    {
        // set up our configuration object and make an initial pass to populate our map
        _adminmgr.getAnnouncementConfigObject().addListener(_cfgListener);
        // The first call finds a null cache, so it only builds and publishes it, without diffing
        // against online players' mailboxes.
        regenerateAnnouncements();

        // add a lead interval (which will only happen when we become the lead node) to delete
        // older mail once an hour
        _peermgr.addLeadInterval(new ProjectXPeerManager.LeadInterval(_omgr) {
            // Each firing posts a purge of mail older than thirty days, which is then returned to
            // its senders.
            public @Override void expired () {
                deleteOldMail();
            }
            public @Override void schedule () {
                schedule(5L * 60L * 1000L, 60L * 60L * 1000L); // 5 and 60 minutes
            }
        });
    }

    /**
     * Returns the ids of all currently active announcements in the specified language.
     */
    public Set<Long> getAnnouncementIds (String language)
    {
        // Reads the volatile cache once; a language with no active announcements has no entry, so
        // an empty set is returned instead of null. The cache is null until init has run.
        Map<Long, AnnouncementInfo> langMap = _announcements.get(language);
        return (langMap != null) ? langMap.keySet() : ImmutableSet.<Long>of();
    }

    /**
     * Delivers non-attach system mail to the specified knight. This method can be called from any
     * action on any server.
     *
     * @param knightId the id of the knight to whom to send the mail.
     * @param name the name of the knight to whom to send the mail (optional).
     * @param subject the subject of the mail.
     * @param body the main body of the mail.
     * @param attachment the (optional) attachment to include with the mail. This should generally
     * be <code>null</code>.
     * @param type the type of mail to deliver. Can be <code>null</code>.
     */
    public void deliverSystem (SystemSender sender, int knightId, @Nullable Name name,
                               String subject, String body, @Nullable MailAttachment attachment,
                               @Nullable MailType type)
    {
        // Delegates with a Resulting built on the uplink log, so the outcome, including an unknown
        // knight id, goes to the log rather than to a caller.
        deliverSystem(sender, knightId, name, subject, body, attachment, type,
                      new Resulting<Void>("deliverSystem", Log.log));
    }

    /**
     * Delivers non-attach system mail to the specified knight. This method can be called from any
     * action on any server.
     *
     * @param knightId the id of the knight to whom to send the mail.
     * @param name the name of the knight to whom to send the mail (optional).
     * @param subject the subject of the mail.
     * @param body the main body of the mail.
     * @param attachment the (optional) attachment to include with the mail. This should generally
     * be <code>null</code>.
     * @param type the type of mail to deliver. Can be <code>null</code>.
     * @param rl a result listener to be notified when we're done.
     */
    public void deliverSystem (SystemSender sender, int knightId, @Nullable Name name,
                               String subject, String body, @Nullable MailAttachment attachment,
                               @Nullable MailType type, ResultListener<Void> rl)
    {
        // The same record object is inserted on the invoker and then read in requestCompleted, so
        // the id sent with the notification is whatever the insert left in rec.id.
        final MailRecord rec = new MailRecord(
            knightId, sender.senderId, subject, body, attachment, type);
        _invoker.postUnit(new Resulting<Void>("deliverSystem", rl) {
            @Override public Void invokePersist () throws Exception {
                // Without a supplied name the recipient is resolved from the database so the
                // notification can be routed by name; an unknown id fails the request before
                // anything is inserted.
                if (name == null) {
                    KnightInfoRecord recipientInfo = _knightrepo.resolveKnightInfo(knightId);
                    if (recipientInfo == null) {
                        throw new InvocationException("m.unknown_knight");
                    }
                    _name = recipientInfo.name;
                }
                _uplinkrepo.insert(rec);
                return null;
            }
            @Override public void requestCompleted (Void result) {
                // Uses the supplied name when there is one, otherwise the name resolved during the
                // persist step.
                Name notifyName = (name != null) ? name : new Name(_name);
                notifyDelivery(notifyName, rec.id, sender.name, rec.type);
                super.requestCompleted(result);
            }
            // Set on the invoker thread and read in requestCompleted; only filled when no name was
            // passed in.
            protected String _name;
        });
    }

    /**
     * Delivers a friend request to the specified user.
     */
    public void deliverFriendRequest (final int senderId, final Name senderName,
                                      final Name target, String subject, String body,
                                      InvocationService.ConfirmListener cl)
    {
        // Recipient id starts at zero and is filled in once the target name resolves; the
        // attachment carries the sender's id so accepting it can form the friendship.
        final MailRecord rec = new MailRecord(
            0, senderId, subject, body, new FriendRequest(senderId), MailType.FRIEND);
        _invoker.postUnit(new Resulting<Void>("deliverFriendRequest", cl) {
            @Override public Void invokePersist () throws Exception {
                KnightInfoRecord recipientInfo = lookupKnight(target);
                // Recipients with bit 0x100 set in their flags refuse friend requests.
                if (0 != (recipientInfo.flags & 0x100)) {
                    throw new InvocationException("e.cannot_friend_gm");
                }
                rec.recipientId = recipientInfo.knightId;
                // A nonzero result means a request of this type already exists for this pair in
                // this direction, so a duplicate is refused with the target's name in the message.
                if (0L != _uplinkrepo.findAttachment(rec.recipientId, rec.senderId, rec.type)) {
                    throw new InvocationException(
                        MessageBundle.tcompose("m.friend_request_pending", target));
                }
                // The same lookup with the two ids swapped finds a request already waiting in the
                // other direction; accepting that one replaces the insert, so rec is never saved.
                long reverseId = _uplinkrepo.findAttachment(rec.senderId, rec.recipientId, rec.type);
                if (reverseId != 0L) {
                    // if we have already SENT a friend request to them, then we can just establish
                    // the friendship directly
                    _uplinkrepo.acceptAttachment(reverseId);
                    return null;
                } else {
                    // otherwise create a new friend request
                    _uplinkrepo.insert(rec);
                    return null;
                }
            }
            // A nonzero rec.id marks the insert path. When an opposite request was accepted
            // instead, no record was inserted, so the friendship is formed here and the confirm
            // listener is answered through the result of establishFriendship.
            @Override public void requestCompleted (Void result) {
                // send them a mail notification if we sent a friend request, else send them a
                // confirmation if we established an instant friendship
                if (rec.id != 0) {
                    super.requestCompleted(result);
                    notifyDelivery(target, rec.id, senderName, rec.type);
                } else {
                    _socialmgr.establishFriendship(
                        rec.recipientId, rec.senderId, new Resulting(cl));
                }
            }
        });
    }

    /**
     * Delivers a guild invite to the specified user.
     */
    public void deliverGuildInvite (final int senderId, final Name senderName,
                                    final Name target, String subject, String body,
                                    final int guildId, String guildName,
                                    InvocationService.ConfirmListener cl)
    {
        // Same flow as friend requests without the opposite-direction shortcut: resolve the
        // target, refuse flagged recipients and duplicates, insert, then notify.
        final MailRecord rec = new MailRecord(
            0, senderId, subject, body, new GuildInvite(guildId, guildName), MailType.GUILD);
        _invoker.postUnit(new Resulting<Void>("deliverGuildInvite", cl) {
            @Override public Void invokePersist () throws Exception {
                KnightInfoRecord recipientInfo = lookupKnight(target);
                // Bit 0x100 in the recipient's flags blocks guild invites just as it blocks friend
                // requests.
                if (0 != (recipientInfo.flags & 0x100)) {
                    throw new InvocationException("e.cannot_invite_gm");
                }
                rec.recipientId = recipientInfo.knightId;
                if (0L != _uplinkrepo.findAttachment(rec.recipientId, rec.senderId, rec.type)) {
                    throw new InvocationException(
                        MessageBundle.tcompose("m.invite_pending", target));
                }
                _uplinkrepo.insert(rec);
                return null;
            }
            @Override public void requestCompleted (Void result) {
                super.requestCompleted(result);
                notifyDelivery(target, rec.id, senderName, rec.type);
            }
        });
    }

    /**
     * Loads up and returns the set of new mail info for the specified knight.
     */
    public Iterable<NewMailInfo> getNewMailInfo (int knightId, String language)
    {
        // never call this from the dobjmgr thread -- it does tons of db work
        _omgr.refuseEventThread();

        // Each tuple holds a mail id, a sender id and a type; the sender ids are gathered into a
        // set so duplicates collapse and all names come back from one getNames call.
        List<Tuple3<Long, Integer, MailType>> mailInfo = _uplinkrepo.getNewMailInfo(knightId);
        final Map<Integer, Name> names = _knightrepo.getNames(Sets.newHashSet(Lists.transform(
            mailInfo, new Function<Tuple3<Long, Integer, MailType>, Integer>() {
                public Integer apply (Tuple3<Long, Integer, MailType> tup) {
                    return tup.b;
                }
            })));
        // Lists.transform returns a lazy view, so sender names are looked up from the final names
        // map each time the result is iterated.
        List<NewMailInfo> mail = Lists.transform(mailInfo,
            new Function<Tuple3<Long, Integer, MailType>, NewMailInfo>() {
                public NewMailInfo apply (Tuple3<Long, Integer, MailType> tup) {
                    return new NewMailInfo(tup.a, toSenderName(tup.b, names), tup.c);
                }
            });

        // add any active announcements in the language under consideration
        Map<Long, AnnouncementInfo> anns = _announcements.get(language);
        // Announcements the knight has already read are filtered out and the rest follow the
        // stored mail. Example: active announcements A and B with A read give the stored mail,
        // then B.
        if (anns != null && !anns.isEmpty()) {
            List<Long> readAnnIds = _uplinkrepo.readAnnouncementIds(knightId);
            Iterable<NewMailInfo> announce = Iterables.transform(
                Maps.filterKeys(anns, Predicates.not(Predicates.in(readAnnIds))).values(),
                AnnouncementInfo.TO_NEW_MAIL_INFO);
            return Iterables.concat(mail, announce);

        } else {
            return mail;
        }
    }

    // from interface UplinkService
    public void getMail (ClientObject caller, long[] ids, InvocationService.ResultListener rl)
        throws InvocationException
    {
        // Requires a selected knight; a null id array asks for all mail and all announcements in
        // the player's language.
        final PlayerObject plobj = ensureKnighted(caller);
        final int knightId = plobj.knightId;
        final List<Long> fids = (ids == null) ? null : Longs.asList(ids);

        // filter the announcements in the player's language down to the requested ids
        Map<Long, AnnouncementInfo> langAnns = _announcements.get(
            plobj.getLocal(PlayerLocal.class).credentials.language);
        // A language with no announcements uses an empty map so the filter and emptiness check
        // below behave the same.
        if (langAnns == null) {
            langAnns = ImmutableMap.of();
        }
        // With explicit ids only the requested announcements are kept, as a filtered view over the
        // immutable per-language map, so a later cache swap does not change it.
        final Map<Long, AnnouncementInfo> anns = (fids == null)
            ? langAnns : Maps.filterKeys(langAnns, Predicates.in(fids));
        // Announcement status is loaded from the database only when some announcement could be
        // returned.
        final boolean doAnns = !anns.isEmpty();

        _invoker.postUnit(new Resulting<Void>("getMail", rl) {
            // Only positive ids are passed as mail ids; with null ids the repository query
            // receives null in their place.
            @Override public Void invokePersist () {
                // from which of the listed mail ids do we actually need to load mail?
                _mail = _uplinkrepo.getMail((fids == null) ? null : Iterables.filter(
                    fids, IS_MAIL_ID), knightId);
                // Sender names are fetched for the distinct sender ids of the loaded mail.
                _names = _knightrepo.getNames(Sets.newHashSet(Lists.transform(_mail,
                    MailRecord.TO_SENDER)));
                if (doAnns) {
                    _announcementStatus = _uplinkrepo.getAnnouncementStatus(knightId);
                }
                return null;
            }

            public @Override void requestCompleted (Void result) {
                List<ReceivedMail> mail = Lists.transform(_mail,
                    new Function<MailRecord, ReceivedMail>() {
                    public ReceivedMail apply (MailRecord rec) {
                        return new ReceivedMail(
                            rec.id, toSenderName(rec.senderId, _names), rec.unread,
                            rec.sent.getTime(), rec.subject, rec.body, rec.attachment, rec.type);
                    }
                });

                // Without announcements the lazily transformed list goes to the client as is.
                if (!doAnns) {
                    rl.requestProcessed(mail);
                    return;
                }

                // Copies the view into a mutable list so announcement entries can be appended.
                List<ReceivedMail> list = Lists.newArrayList(mail);
                for (AnnouncementInfo info : anns.values()) {
                    // A status of TRUE leaves the announcement out, FALSE shows it as read, and no
                    // status shows it as unread.
                    Boolean status = _announcementStatus.get(info.id);
                    if (Boolean.TRUE.equals(status)) {
                        continue;
                    }
                    boolean unread = (status == null);
                    list.add(new ReceivedMail(
                        info.id, info.sender, unread, info.sent, info.subject,
                        info.body, null, MailType.ANNOUNCE));
                }
                rl.requestProcessed(list);
            }

            // Filled by invokePersist and read by requestCompleted.
            protected List<MailRecord> _mail;
            protected Map<Integer, Name> _names;
            protected Map<Long, Boolean> _announcementStatus;
        });
    }

    // from interface UplinkService
    public void getSurveyResults (
        ClientObject caller, final int surveyId, InvocationService.ResultListener rl)
        throws InvocationException
    {
        // Only admins may load survey results; the cast assumes the caller is a PlayerObject, and
        // no selected knight is required.
        PlayerObject plobj = (PlayerObject)caller;
        if (!plobj.tokens.isAdmin()) {
            Log.log.warning("Non-admin tried to load survey results.", "who", plobj.who());
            throw new InvocationException("m.access_denied");
        }
        _invoker.postUnit(new Resulting<List<CompletedSurvey>>("getSurveyResults", rl) {
            // Copies each stored survey into the client type, converting the completion time to
            // epoch milliseconds.
            @Override public List<CompletedSurvey> invokePersist () {
                List<CompletedSurvey> results = Lists.newArrayList();
                for (CompletedSurveyRecord rec : _uplinkrepo.loadCompletedSurveys(surveyId)) {
                    CompletedSurvey survey = new CompletedSurvey();
                    survey.accountName = rec.accountName;
                    survey.completed = rec.completed.getTime();
                    survey.answers = rec.answers;
                    results.add(survey);
                }
                return results;
            }
        });
    }

    // from interface UplinkService
    public void setRead (ClientObject caller, long[] ids, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        PlayerObject plobj = ensureKnighted(caller);
        // Longs.asList wraps the array without copying, so the caller's array backs the list that
        // is filtered later on the invoker thread.
        final List<Long> fids = Longs.asList(ids);

        // if there is new mail associated with the specified ids, remove it
        removeNewMail(plobj, fids);

        // The player's new-mail entries are removed on the calling thread before the database
        // write is posted.
        final int knightId = plobj.knightId;
        _invoker.postUnit(new Resulting<Void>("setRead", cl) {
            @Override public Void invokePersist () {
                // Positive ids are marked read as mail and ids in the active announcement set as
                // announcements; other ids are ignored. The announcement predicate is read when
                // the unit runs.
                _uplinkrepo.setMailRead(knightId, Iterables.filter(fids, IS_MAIL_ID));
                _uplinkrepo.setAnnouncementsRead(knightId, Iterables.filter(fids, _isAnnouncementId));
                return null;
            }
        });
    }

    // from interface UplinkService
    public void acceptAttachment (ClientObject caller, final long id,
                                  final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        // The persist step loads the attachment, checks it and marks it accepted; the completion
        // step applies it to the live player and, if that fails, resets it in the database so it
        // can be accepted again.
        final PlayerObject plobj = ensureKnighted(caller);
        _invoker.postUnit(new Resulting<Void>("acceptAttachment", cl) {
            @Override public Void invokePersist () throws Exception {
                // load up the attachment
                Tuple3<MailAttachment,MailType,Integer> tup = _uplinkrepo.getAttachment(
                    plobj.knightId, id);
                // A missing row or a row with no attachment fails the request with a bare
                // exception.
                if (tup != null && tup.a != null) {
                    _attachment = tup.a;
                    _type = tup.b;
                    _senderId = tup.c;
                } else {
                    throw new Exception();
                }

                // sanity check and decode the attachment database state
                processAttachmentDb(plobj, _attachment);

                // mark the attachment as accepted
                _uplinkrepo.acceptAttachment(id);
                return null;
            }

            @Override public void requestCompleted (Void result) {
                // A failure while applying the attachment is passed to the client's listener
                // first, then a separate unit resets the attachment using the type saved during
                // the persist step.
                processAttachmentDobj(plobj, _senderId, _attachment, new Resulting(cl) {
                    @Override public void requestFailed (Exception cause) {
                        super.requestFailed(cause);
                        // if taking the attachment fails in a permanent-seeming fashion (errors
                        // are already logged by the specific handlers) then restore it to the
                        // mailbox
                        _invoker.postUnit(new Resulting<Void>("resetAttachment") {
                            @Override public Void invokePersist () {
                                _uplinkrepo.resetAttachment(id, _type);
                                return stop();
                            }
                        });
                    }
                });
            }

            // Saved during the persist step for the completion step and for the reset after a
            // failed apply.
            protected MailAttachment _attachment;
            protected MailType _type;
            protected int _senderId;
        });
    }

    // from interface UplinkService
    public void deleteMail (ClientObject caller, long[] ids, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        // Mirrors setRead: new-mail entries go first, then positive ids are deleted as mail and
        // active announcement ids as announcements for this knight.
        PlayerObject plobj = ensureKnighted(caller);
        final List<Long> fids = Longs.asList(ids);

        // if there is new mail associated with the specified ids, remove it
        removeNewMail(plobj, fids);

        final int knightId = plobj.knightId;
        _invoker.postUnit(new Resulting<Void>("deleteMail", cl) {
            @Override public Void invokePersist () {
                _uplinkrepo.deleteMail(knightId, Iterables.filter(fids, IS_MAIL_ID));
                _uplinkrepo.deleteAnnouncements(knightId, Iterables.filter(fids, _isAnnouncementId));
                return null;
            }
        });
    }

    // from interface UplinkService
    public void validateRecipient (ClientObject caller, final Name name,
                                   final InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        cl.requestProcessed();
    }

    // from interface UplinkService
    public void deliver (ClientObject caller, SentMail out, InvocationService.ConfirmListener cl)
        throws InvocationException
    {
        // Values outside these bounds throw IllegalArgumentException before any state changes:
        // subject of at most 50 characters, body of at most 8096, no negative crowns or crystal,
        // at most 14 item entries.
        PlayerObject plobj = ensureKnighted(caller);

        Preconditions.checkArgument(out.subject.length() <= 50);
        Preconditions.checkArgument(out.body.length() <= 8096);
        Preconditions.checkArgument(out.crowns >= 0);
        Preconditions.checkArgument(out.crystal >= 0);
        Preconditions.checkArgument(out.itemIds == null || out.itemIds.size() <= 14);

        // make sure the mail being sent does not contain more crystal than the user has
        if (out.crystal > plobj.crystal) {
            // Crystal is checked against the player's balance here; crowns are checked in
            // deliver2, once the fee is known.
            throw new InvocationException("m.nsf_energy");
        }

        // The context carries the player, the outgoing mail and the record to insert through every
        // delivery step.
        final SendingContext sendCtx = new SendingContext(plobj, out);
        _invoker.postUnit(new Resulting<Boolean>("validateRecipient", cl) {
            @Override public Boolean invokePersist () throws Exception {
                // An unknown recipient name fails the request through lookupKnight; a recipient
                // with bit 0x100 set returns false so the mail bounces instead.
                KnightInfoRecord recipientInfo = lookupKnight(sendCtx.out.recipient);
                if (0 != (recipientInfo.flags & 0x100)) {
                    return false;
                }
                sendCtx.rec.recipientId = recipientInfo.knightId;
                return true;
            }

            @Override public void requestCompleted (Boolean result) {
                // On a bounce the sender gets a system mail naming the recipient and quoting the
                // subject and body; nothing has been taken from the player yet, and the request
                // completes through the base handler.
                if (!result) {
                    deliverSystem(
                        SystemSender.MAIL, sendCtx.plobj.knightId, sendCtx.plobj.knight,
                        MessageBundle.tcompose("s.bounced", sendCtx.out.recipient,
                                               sendCtx.rec.subject),
                        MessageBundle.tcompose("m.bounced", sendCtx.rec.body), null, null);
                    super.requestCompleted(result);
                } else {
                    // A valid recipient continues to the fee and attachment steps, which answer
                    // the confirm listener themselves.
                    deliver2(sendCtx, cl);
                }
            }
        });
    }

    // from interface UplinkService
    public void sendBulkMail (ClientObject caller, final BulkMail mail,
                              InvocationService.ResultListener rl)
        throws InvocationException
    {
        // Admin only; the recipient list is parsed on the calling thread and resolved on the
        // invoker.
        PlayerObject plobj = (PlayerObject)caller;
        if (!plobj.tokens.isAdmin()) {
            Log.log.warning("Non-admin tried to send bulk mail.", "who", plobj.who());
            throw new InvocationException("m.access_denied");
        }

        // the crowns and the item, if any, go to every recipient
        final MultiAttachment tach;
        // An item attachment carries one of that item, a crowns-only attachment is made only for a
        // positive amount, and with neither the mail has no attachment. The same attachment object
        // goes to every recipient.
        if (mail.item != null) {
            tach = new MultiAttachment(mail.item, 1);
        } else {
            tach = (mail.crowns > 0) ? new MultiAttachment() : null;
        }
        if (tach != null) {
            tach.crowns = mail.crowns;
        }

        // the recipients are knight names or ids, separated by commas or line breaks
        final List<String> recipients = Lists.newArrayList();
        // Splits on commas and newlines, trims and drops blanks: the text "Foo, 42" followed by an
        // empty line and "Bar" gives Foo, 42 and Bar.
        for (String recipient : mail.recipients.split("[,\\n]")) {
            if (!recipient.trim().isEmpty()) {
                recipients.add(recipient.trim());
            }
        }
        _invoker.postUnit(new Resulting<String>("sendBulkMail", rl) {
            @Override public String invokePersist () throws Exception {
                List<String> failures = Lists.newArrayList();
                for (String recipient : recipients) {
                    // An all-digit entry is looked up as a knight id, anything else as a name, so
                    // 42 means knight id 42.
                    KnightInfoRecord info = recipient.matches("\\d+") ?
                        _knightrepo.resolveKnightInfo(Integer.parseInt(recipient)) :
                        _knightrepo.resolveKnightInfo(new Name(recipient));
                    if (info == null) {
                        failures.add(recipient);
                    } else {
                        _found.add(info);
                    }
                }
                // Returns the unresolved entries joined by comma and space, or an empty string
                // when all resolved.
                return Joiner.on(", ").join(failures);
            }
            // Mail goes out only after every entry is resolved, one deliverSystem call per found
            // knight with its own logging listener; the client gets the failure list without
            // waiting for those deliveries.
            @Override public void requestCompleted (String failures) {
                for (KnightInfoRecord info : _found) {
                    deliverSystem(mail.sender, info.knightId, new Name(info.name), mail.subject,
                                  mail.body, tach, null);
                }
                super.requestCompleted(failures);
            }
            // Knights resolved in the persist step, delivered to on completion.
            protected List<KnightInfoRecord> _found = Lists.newArrayList();
        });
    }

    /**
     * Charges the fee plus the sent crowns, then wraps the confirm listener so a later failure
     * refunds them. Example: fee 10, attach fee 5 and 100 crowns sent with an attachment cost 115;
     * a player holding 114 is refused with nothing deducted.
     */
    protected void deliver2 (final SendingContext sendCtx, InvocationService.ConfirmListener cl)
    {
        boolean hasAttachments = sendCtx.out.hasAttachments();
        // Summed as a long so a large crowns value cannot wrap before it is compared with the
        // player's balance.
        long cost = (long)calculateFee(hasAttachments) + sendCtx.out.crowns;
        if (sendCtx.plobj.crowns < cost) {
            cl.requestFailed("m.nsf_crowns");
            return;
        }
        sendCtx.cost = (int)cost;

        // deduct the cost up front so that multiple delivery requests process correctly
        sendCtx.plobj.adjustCrowns(-sendCtx.cost);

        // fill in the rollback method in case anything goes wrong
        final Resulting<Void> rl = new Resulting<Void>("deliver2-crowns", cl) {
            public @Override void requestFailed (Exception cause) {
                sendCtx.plobj.adjustCrowns(sendCtx.cost);
                super.requestFailed(cause);
            }
        };

        // if we have no attachments at all, we can now insert the mail into the database
        if (!hasAttachments) {
            // Mail without attachments skips crystal and items but still goes through the refund
            // wrapper.
            deliver4(sendCtx, rl);
            return;
        }

        // now handle attachments
        final MultiAttachment tach = new MultiAttachment();
        // The record only gets an attachment and the USER type when something is attached.
        sendCtx.rec.attachment = tach;
        sendCtx.rec.type = MailType.USER;

        // we support sending crowns even if they also send crystal
        tach.crowns = sendCtx.out.crowns;
        tach.crystal = sendCtx.out.crystal;

        // now check items and crystal (not required if we don't want to send any crystal)
        if (tach.crystal == 0) {
            // no need to touch crystal, simply handle items and proceed to email insert
            deliver3(sendCtx, rl);
            return;
        }

        // deduct the crystal up front so that multiple delivery requests process correctly
        sendCtx.plobj.setCrystal(sendCtx.plobj.crystal - tach.crystal);

        // Crystal leaves the player object before the reservation call. If reserving fails it is
        // added back; if a later step fails the reservation is returned and the crystal added
        // back, on top of the crowns refund done by rl.
        _coinmgr.reserveCoins(
            sendCtx.plobj.username.toString(), tach.crystal,
            new Resulting<Integer>("reserveCoins", rl, Resulting.TO_VOID) {
                public @Override void requestCompleted (final Integer id) {
                    // Kept so deliver4 can transfer the reservation once the record is inserted.
                    sendCtx.coinRezId = id;
                    deliver3(sendCtx, new Resulting<Void>("deliver2-coins", rl) {
                        @Override public void requestFailed (Exception cause) {
                            _coinmgr.returnReservation(id, new Resulting<>("returnRez", Log.log));
                            sendCtx.plobj.setCrystal(sendCtx.plobj.crystal + tach.crystal);
                            super.requestFailed(cause);
                        }
                    });
                }
                public @Override void requestFailed (Exception cause) {
                    sendCtx.plobj.setCrystal(sendCtx.plobj.crystal + tach.crystal);
                    super.requestFailed(cause);
                }
            }.asIntResultListener());
    }

    /**
     * Checks and gathers the attached items, deletes them from the player, and wraps the listener
     * so a failed insert recreates them.
     */
    protected void deliver3 (final SendingContext sendCtx, ResultListener<Void> rl)
    {
        final SentMail out = sendCtx.out;
        if (out.itemIds == null || out.itemIds.isEmpty()) {
            deliver4(sendCtx, rl);
            return;
        }

        // otherwise, collect the items into the attachment
        final MultiAttachment tach = (MultiAttachment)sendCtx.rec.attachment;
        tach.items = Maps.newHashMap();
        for (Map.Entry<Long, Integer> entry : out.itemIds.entrySet()) {
            final Long itemId = entry.getKey();
            Integer count = entry.getValue();

            // look up the item and address any errors
            Item item = sendCtx.plobj.items.get(itemId);
            // Rejects an item the player lacks, a missing or non-positive count, more than the
            // stack holds, or an untradeable item; the whole send fails and the refunds in rl run,
            // and no item has been deleted yet at this point.
            if (item == null || count == null || count <= 0 || count > item.getCount() ||
                !sendCtx.plobj.canTrade(_cfgmgr, item)) {
                Log.log.warning("User attempting bogus item attachment",
                                "who", sendCtx.plobj.who(), "itemId", itemId, "count", count);
                rl.requestFailed(new InvocationException("m.internal_error"));
                return;
            }

            // add it to our items map
            ConfigReference<ItemConfig> ref = item.getTransferableConfig();
            // Counts are merged per transferable config: two items sharing one config with counts
            // 2 and 3 become one entry of 5.
            Integer oldCount = tach.items.get(ref);
            if (oldCount != null) {
                count += oldCount;
            }
            tach.items.put(ref, count);
            // The item objects are kept for the transaction log written in deliver4.
            sendCtx.addItem(item);
        }

        // remove all of the items immediately; later if something fails we can re-add them
        _itemmgr.createAndDeleteItems(
            sendCtx.plobj, null, out.itemIds,
            new Resulting<List<Item>>("deleteSentItems", rl, Resulting.TO_VOID) {
                // The recreate path is attached only once the deletion has succeeded.
                public @Override void requestCompleted (List<Item> result) {
                    deliver4(sendCtx, new Resulting<Void>("deliver3", rl) {
                        @Override public void requestFailed (Exception cause) {
                            // Recreates one item per unit from the merged counts, so an entry of 5
                            // adds its config five times; recreation is only logged, not awaited,
                            // before the failure continues outward.
                            List<ConfigReference<ItemConfig>> recreate = Lists.newArrayList();
                            for (Map.Entry<ConfigReference<ItemConfig>, Integer> entry :
                                     tach.items.entrySet()) {
                                int nn = entry.getValue();
                                for (int ii = 0; ii < nn; ii++) {
                                    recreate.add(entry.getKey());
                                }
                            }
                            _itemmgr.createAndDeleteItems(
                                sendCtx.plobj, recreate, null,
                                new Resulting<>("returnItems", Log.log));
                            super.requestFailed(cause);
                        }
                    });
                }
            });
    }

    /**
     * Last step: inserts the record, then spends any crystal reservation, logs the send, completes
     * the sender's listener and notifies the recipient.
     */
    protected void deliver4 (final SendingContext sendCtx, ResultListener<Void> rl)
    {
        _invoker.postUnit(new Resulting<Void>("deliver4", rl) {
            @Override public Void invokePersist () throws Exception {
                _uplinkrepo.insert(sendCtx.rec);
                return null;
            }

            @Override public void requestCompleted (Void result) {
                // if we reserved coins, spend them
                if (sendCtx.coinRezId != null) {
                    // Moves the reserved crystal to the fixed "@@MAIL@@" name, the same name
                    // processMultiAttachment reserves from when the recipient accepts the
                    // attachment.
                    _coinmgr.transferReservation(
                        sendCtx.coinRezId, "@@MAIL@@", 209,
                        MessageBundle.tcompose("m.mail_attach", sendCtx.out.recipient),
                        MessageBundle.tcompose("m.mail_attach_from", sendCtx.plobj.knight),
                            new Resulting<>("deliver4-spendRez", Log.log));
                }

                // note this in the transaction log
                _txmgr.logMailSent(sendCtx.rec.senderId, sendCtx.rec.recipientId, sendCtx.itemList,
                                   sendCtx.out.crowns);

                // The listener is completed before the recipient is notified; a failed transfer
                // only reaches the log.
                super.requestCompleted(result);

                // notify the mail recipient that they've got new mail
                notifyDelivery(sendCtx.out.recipient, sendCtx.rec.id, sendCtx.plobj.knight,
                               sendCtx.rec.type);
            }
        });
    }

    protected void removeNewMail (PlayerObject plobj, Iterable<Long> ids)
    {
        // Groups the removals in one transaction on the player object, and the finally block
        // commits even if a removal throws.
        plobj.startTransaction();
        try {
            for (Long id : ids) {
                // Ids without a new-mail entry are skipped.
                if (plobj.newMailInfo.containsKey(id)) {
                    plobj.removeFromNewMailInfo(id);
                }
            }
        } finally {
            plobj.commitTransaction();
        }
    }

    protected void notifyDelivery (Name n, long mailId, Name sender, MailType type)
    {
        // Hands a MailDelivery action for the named knight to the peer manager; its execute adds
        // the new-mail entry to that knight's player object.
        _peermgr.invokeKnightAction(n, new MailDelivery(n, mailId, sender, type));
    }

    /**
     * Performs db-only attachment handling tasks.
     */
    protected void processAttachmentDb (PlayerObject plobj, MailAttachment attachment)
        throws InvocationException
    {
        // Runs on the invoker before the attachment is marked accepted, so a refusal here leaves
        // it in the mailbox; only guild invites have a condition, that the player is in no guild.
        if (attachment instanceof MultiAttachment || attachment instanceof FriendRequest) {
            // all good!

        } else if (attachment instanceof GuildInvite) {
            // make sure they don't currently have a guild
            if (plobj.guildId != 0) {
                throw new InvocationException(MessageBundle.qualify("guild", "e.leave_current_first"));
            }

        } else {
            Log.log.warning("Unknown attachment type", "attachment", attachment);
            throw new InvocationException("m.internal_error");
        }
    }

    /**
     * Performs dobj-centric attachment handling tasks.
     */
    protected void processAttachmentDobj (final PlayerObject plobj, final int senderId,
                                          final MailAttachment attachment,
                                          final ResultListener<Void> rl)
    {
        // Dispatches by attachment type; each branch answers rl itself, and an unknown type fails
        // it.
        if (attachment instanceof FriendRequest) {
            FriendRequest freq = (FriendRequest)attachment;
            _socialmgr.establishFriendship(plobj.knightId, freq.knightId, rl);

        } else if (attachment instanceof GuildInvite) {
            GuildInvite ginv = (GuildInvite)attachment;
            _guildmgr.addMember(ginv.guildId, plobj.knight, plobj.knightId, senderId, rl);

        } else if (attachment instanceof MultiAttachment) {
            processMultiAttachment(plobj, senderId, (MultiAttachment)attachment, rl);

        } else {
            rl.requestFailed(new Exception("Unknown attachment: " + attachment));
        }
    }

    /**
     * Handles adjusting the player entity based on the attachments in a multi attachment.
     */
    protected void processMultiAttachment (final PlayerObject plobj, final int senderId,
                                           final MultiAttachment tach,
                                           final ResultListener<Void> rl)
    {
        // if there's no crystal to add, nothing to reserve -- skip to adding the items
        if (tach.crystal == 0) {
            // With crystal to give, it is first reserved from the fixed "@@MAIL@@" name; items and
            // crowns follow in processMultiAttachment2 either way.
            processMultiAttachment2(plobj, senderId, tach, rl);
            return;
        }

        // Once items and crowns are applied, the sender's name is resolved for the transfer
        // message, the reservation moves to the player's username, and crystal is added to the
        // player object only after the transfer succeeds; if items or crowns fail, the reservation
        // is returned.
        _coinmgr.reserveCoins(
            "@@MAIL@@", tach.crystal,
            new Resulting<Integer>("processAttachment", rl, Resulting.TO_VOID) {
                @Override public void requestCompleted (final Integer id) {
                    processMultiAttachment2(
                        plobj, senderId, tach, new Resulting<Void>("processAttachment-coins", rl) {
                            public @Override void requestCompleted (Void result) {
                                // now tell the coin service to transfer these coins to the user
                                _invoker.postUnit(new Resulting<String>("resolveSender", Log.log) {
                                    @Override public String invokePersist () throws Exception {
                                        KnightInfoRecord sender = _knightrepo.resolveKnightInfo(senderId);
                                        // Falls back to the bare message key when the sender id no
                                        // longer resolves.
                                        String fromMessage = "m.mail_attach_from";
                                        if (sender != null) {
                                            fromMessage = MessageBundle.tcompose("m.mail_attach_from", sender.name);
                                        }
                                        return fromMessage;
                                    }
                                    @Override public void requestCompleted (String fromMessage) {
                                        _coinmgr.transferReservation(
                                            id, plobj.username.toString(), 209,
                                            MessageBundle.tcompose("m.mail_attach", plobj.knight),
                                            fromMessage,
                                            new Resulting<Void>("trasferRez:" + id, Log.log) {
                                                public @Override void requestCompleted (Void result) {
                                                    plobj.setCrystal(plobj.crystal + tach.crystal);
                                                }
                                            });
                                    }
                                });
                                // The listener completes at once, without waiting for the coin
                                // transfer.
                                super.requestCompleted(result);
                            }
                            public @Override void requestFailed (Exception cause) {
                                _coinmgr.returnReservation(
                                    id, new Resulting<>("returnRez:" + id, Log.log));
                                super.requestFailed(cause);
                            }
                        });
                }
            }.asIntResultListener());
    }

    /**
     * Continues {@link #processMultiAttachment}.
     */
    protected void processMultiAttachment2 (final PlayerObject plobj, final int senderId,
                                            final MultiAttachment tach,
                                            final ResultListener<Void> rl)
    {
        // if there's no item attachments to create, skip straight to the crowns
        if (tach.items == null || tach.items.isEmpty()) {
            // With no items the acceptance is logged without an item list and the crowns are
            // granted.
            _txmgr.logMailAccepted(senderId, plobj.knightId, null, tach.crowns);
            processMultiAttachment3(plobj, tach, rl);
            return;
        }

        // Expands counts into one config reference per unit: an entry with count 3 adds its
        // reference three times.
        List<ConfigReference<ItemConfig>> create = Lists.newArrayList();
        for (Map.Entry<ConfigReference<ItemConfig>, Integer> entry : tach.items.entrySet()) {
            int nn = entry.getValue();
            for (int ii = 0; ii < nn; ii++) {
                create.add(entry.getKey());
            }
        }

        _itemmgr.createAndDeleteItems(
            plobj, create, null,
            new Resulting<List<Item>>("processAttachment2", rl, Resulting.TO_VOID) {
                public @Override void requestCompleted (List<Item> items) {
                    // Logged with the created items only after creation succeeds.
                    _txmgr.logMailAccepted(senderId, plobj.knightId, items, tach.crowns);
                    processMultiAttachment3(
                        plobj, tach, new Resulting<Void>("processAttachment3", rl) {
                            public @Override void requestFailed (Exception cause) {
                                Log.log.warning("How did this happen?", cause);
                                super.requestFailed(cause);
                            }
                        });
                }
            });
    }

    /**
     * Continues {@link #processMultiAttachment}.
     */
    protected void processMultiAttachment3 (PlayerObject plobj, MultiAttachment tach,
                                            ResultListener<Void> rl)
    {
        // finally give the player the crowns (they get this immediate)
        plobj.adjustCrowns(tach.crowns);

        // note that the operation succeeded
        rl.requestCompleted(null);
    }

    protected KnightInfoRecord lookupKnight (Name name)
        throws InvocationException
    {
        // An unknown name becomes an InvocationException whose message includes that name.
        KnightInfoRecord rec = _knightrepo.resolveKnightInfo(name);
        if (rec == null) {
            throw new InvocationException(MessageBundle.tcompose("m.unknown_knight", name));
        }

        return rec;
    }

    protected int calculateFee (boolean hasAttachments)
    {
        // Reads the server object on every call, so a changed fee applies to the next send.
        int fee = _adminmgr.getServerObject().mailFee;
        if (hasAttachments) {
            fee += _adminmgr.getServerObject().mailAttachFee;
        }
        return fee;
    }

    protected PlayerObject ensureKnighted (ClientObject caller)
        throws InvocationException
    {
        // Casts without checking, so every caller must be a PlayerObject; a player without a
        // selected knight is refused.
        PlayerObject plobj = (PlayerObject)caller;
        if (plobj.knight == null) {
            Log.log.warning("Player has not selected a knight", "who", plobj.who());
            throw new InvocationException("m.internal_error");
        }
        return plobj;
    }

    protected Name toSenderName (int senderId, Map<Integer, Name> names)
    {
        // Zero and negative ids are system senders, and one missing from the table is named as the
        // general system sender; positive ids come from the loaded map and give null when absent.
        if (senderId <= 0) {
            return Objects.firstNonNull(_systemNames.get(senderId), SystemSender.SYSTEM.name);
        } else {
            return names.get(senderId);
        }
    }

    /**
     * Rebuilds the cache from the config object, keeping only active announcements grouped by
     * language and keyed by id. Example: active A and B in one language, C in another and inactive
     * D give two language maps, {A, B} and {C}, and an id set {A, B, C}.
     */
    protected void regenerateAnnouncements ()
    {
        // build up some new maps of announcement data
        ImmutableSet.Builder<Long> idBuilder = ImmutableSet.builder();
        Map<String, Map<Long, AnnouncementInfo>> newMap = Maps.newHashMap();
        for (Announcement ann : _adminmgr.getAnnouncementConfigObject().announcements) {
            if (!ann.active) {
                continue;
            }

            Map<Long, AnnouncementInfo> langMap = newMap.get(ann.language);
            if (langMap == null) {
                newMap.put(ann.language, langMap = Maps.newHashMap());
            }
            langMap.put(ann.id, new AnnouncementInfo(ann));
            idBuilder.add(ann.id);
        }

        // now convert these to immutable maps for publication
        ImmutableMap.Builder<String, Map<Long, AnnouncementInfo>> builder = ImmutableMap.builder();
        for (Map.Entry<String, Map<Long, AnnouncementInfo>> entry : newMap.entrySet()) {
            // Each inner map is frozen so readers on other threads can use the published maps
            // without locking.
            builder.put(entry.getKey(), ImmutableMap.copyOf(entry.getValue()));
        }
        ImmutableMap<String, Map<Long, AnnouncementInfo>> newAnnouncements = builder.build();

        // if this isn't our first time, tweak any active announcements and delete inactive ones
        if (_announcements != null) {
            // The diff runs before the swap because announcementsChanged reads _announcements as
            // the old state.
            announcementsChanged(newAnnouncements);
        }

        // publish our new cache immutably
        _announcements = newAnnouncements;
        // The id predicate spans every language, so setRead and deleteMail accept any active
        // announcement id whatever the player's language.
        _isAnnouncementId = Predicates.in(idBuilder.build());
    }

    /**
     * Compares old and new announcements per language, over every language found in either cache.
     */
    protected void announcementsChanged (Map<String, Map<Long, AnnouncementInfo>> newAnnouncements)
    {
        for (String language : Sets.union(_announcements.keySet(), newAnnouncements.keySet())) {
            Map<Long, AnnouncementInfo> oldMap = Objects.firstNonNull(_announcements.get(language), ImmutableMap.<Long, AnnouncementInfo>of());
            Map<Long, AnnouncementInfo> newMap = Objects.firstNonNull(newAnnouncements.get(language), ImmutableMap.<Long, AnnouncementInfo>of());

            // figure out and remove any old announcements that have been removed
            Set<Long> deletedIds = Sets.newHashSet(Sets.difference(oldMap.keySet(), newMap.keySet()));
            // Removed announcements are deleted from the database only by the lead node, but every
            // node drops them from its own online players' new-mail sets.
            if (!deletedIds.isEmpty()) {
                // if we are the lead node, we're in charge of removing ghosted mail records
                if (_peermgr.isLeadNode()) {
                    _invoker.postUnit(new Resulting<Void>("deleteAnnouncements") {
                        public @Override Void invokePersist () {
                            _uplinkrepo.deleteAnnouncements(deletedIds);
                            return stop();
                        }
                    });
                }

                // unconditionally purge these ids from our users' new mail sets
                for (Long id : deletedIds) {
                    for (ClientObject clobj : _clmgr.clientObjects()) {
                        if (clobj instanceof PlayerObject) {
                            PlayerObject plobj = ((PlayerObject)clobj);
                            if (plobj.newMailInfo.containsKey(id)) {
                                plobj.removeFromNewMailInfo(id);
                            }
                        }
                    }
                }
            }

            // track down any new announcements and add them as new mail
            Set<Long> addedIds = Sets.newHashSet(Sets.difference(newMap.keySet(), oldMap.keySet()));
            // New ids are pushed as new mail to online players with a knight whose credentials
            // language matches; an announcement whose content changes keeps its id and is not
            // pushed again.
            if (!addedIds.isEmpty()) {
                for (Long id : addedIds) {
                    AnnouncementInfo ann = newMap.get(id);
                    for (ClientObject clobj : _clmgr.clientObjects()) {
                        if (clobj instanceof PlayerObject) {
                            PlayerObject plobj = ((PlayerObject)clobj);
                            if (plobj.knight != null &&
                                language.equals(plobj.getLocal(PlayerLocal.class).credentials.language)) {
                                plobj.addToNewMailInfo(ann.info);
                            }
                        }
                    }
                }
            }
        }
    }

    /**
     * Purges mail older than 30 days; the repository returns the removed records, and each is
     * mailed back to its sender as system mail carrying the same attachment.
     */
    protected void deleteOldMail ()
    {
        _invoker.postUnit(new Resulting<List<MailRecord>>("deleteOldMail", Log.log) {
            public @Override List<MailRecord> invokePersist () {
                return _uplinkrepo.deleteOld(30L, TimeUnit.DAYS);
            }

            public @Override void requestCompleted (List<MailRecord> result) {
                for (MailRecord rec : result) {
                    // The name is null, so each return resolves the sender's name on the invoker,
                    // and a sender id that no longer resolves fails that return into the log.
                    deliverSystem(
                        SystemSender.MAIL, rec.senderId, null,
                        MessageBundle.tcompose("s.returned", rec.subject),
                        MessageBundle.tcompose("m.returned", rec.body),
                        rec.attachment, MailType.SYSTEM,
                        new Resulting<Void>("returnToSender", Log.log));
                }
            }
        });
    }

    /**
     * Mail ids are positive; an id at or below zero never reaches the mail queries.
     */
    protected static final Predicate<Long> IS_MAIL_ID = new Predicate<Long>() {
        public boolean apply (Long i) {
            return i > 0;
        }
    };

    /**
     * Mutable state passed through deliver to deliver4: cost holds the crowns taken, coinRezId is
     * set only when crystal was reserved, and itemList only when items were attached.
     */
    protected static class SendingContext
    {
        public PlayerObject plobj;
        public SentMail out;
        public MailRecord rec;
        public int cost;
        public Integer coinRezId;
        public List<Item> itemList;

        public SendingContext (PlayerObject plobj, SentMail out)
        {
            this.plobj = plobj;
            this.out = out;
            // Recipient id starts at zero and attachment and type start null; deliver and deliver2
            // fill them in.
            this.rec = new MailRecord(0, plobj.knightId, out.subject, out.body, null, null);
        }

        public void addItem (Item item)
        {
            // lazy init
            if (itemList == null) {
                itemList = Lists.newArrayList();
            }
            itemList.add(item);
        }
    }

    @Inject @MainInvoker protected Invoker _invoker;
    @Inject protected ProjectXClientManager _clmgr;
    @Inject protected ConfigManager _cfgmgr;
    @Inject protected ProjectXPeerManager _peermgr;
    @Inject protected PresentsDObjectMgr _omgr;
    @Inject protected ProjectXAdminManager _adminmgr;
    @Inject protected ProjectXCoinManager _coinmgr;
    @Inject protected SocialManager _socialmgr;
    @Inject protected GuildManager _guildmgr;
    @Inject protected ItemManager _itemmgr;
    @Inject protected UplinkRepository _uplinkrepo;
    @Inject protected KnightRepository _knightrepo;
    @Inject protected TransactionManager _txmgr;
    /**
     * Filled in the constructor and only read afterwards.
     */
    protected Map<Integer, Name> _systemNames = Maps.newHashMap();

    /**
     * Volatile so a rebuild from a config event is seen by invoker threads reading the cache; null
     * until init first runs.
     */
    protected volatile ImmutableMap<String, Map<Long, AnnouncementInfo>> _announcements;
    /**
     * Matches ids of active announcements in any language; replaced together with _announcements.
     */
    protected volatile Predicate<Long> _isAnnouncementId;
    protected EventListener _cfgListener;

    /**
     * Peer action that adds a new-mail entry to the recipient's player object, built by
     * notifyDelivery after each stored delivery.
     */
    public static class MailDelivery extends ProjectXPeerManager.KnightAction
    {
        public MailDelivery (Name name, long mailId, Name sender, MailType type)
        {
            super(name);
            _msgId = mailId;
            _sender = sender;
            _type = type;
        }

        public MailDelivery () {
        }

        @Override
        protected void execute (PlayerObject plobj) {
            // Adds the mail id, sender name and type the action was built with.
            plobj.addToNewMailInfo(new NewMailInfo(_msgId, _sender, _type));
        }

        protected long _msgId;
        protected Name _sender;
        protected MailType _type;
    }
}
