package com.garrotia.projectx.uplink.client;

import com.google.common.base.Objects;
import com.google.common.collect.Lists;
import com.google.common.collect.Maps;
import com.google.common.collect.Sets;
import com.google.common.primitives.Longs;
import com.samskivert.util.QuickSort;
import com.samskivert.util.ResultListener;
import com.garrotia.config.ConfigReference;
import com.garrotia.crowd.chat.client.MuteDirector;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.MouseAdapter;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.presents.dobj.ChangeListener;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.NamedSetAdapter;
import com.garrotia.projectx.client.ComplainTree;
import com.garrotia.projectx.client.ui.OptionDialog;
import com.garrotia.projectx.client.ui.RequestLabeler;
import com.garrotia.projectx.item.client.BaseItemListPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.uplink.data.FriendRequest;
import com.garrotia.projectx.uplink.data.GuildInvite;
import com.garrotia.projectx.uplink.data.MailAttachment;
import com.garrotia.projectx.uplink.data.MailType;
import com.garrotia.projectx.uplink.data.MultiAttachment;
import com.garrotia.projectx.uplink.data.NewMailInfo;
import com.garrotia.projectx.uplink.data.ReceivedMail;
import com.garrotia.projectx.uplink.data.SentMail;
import com.garrotia.projectx.uplink.data.WebAddress;
import com.garrotia.projectx.util.NameFactory;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.text.SimpleDateFormat;
import java.util.Collections;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * The primary submenu in the Uplink interface for sending and receiving mail.
 */
public class MailPanel extends Container
{
    /** The main subpanes in the UI. */
    public enum Pane { INBOX, COMPOSE }

    /**
     * Creates the main mail panel and immediately shows the inbox pane {@link #showPane}.
     */
    public MailPanel (ProjectXContext ctx)
    {
        super(ctx, GroupLayout.makeVert(GroupLayout.STRETCH, GroupLayout.TOP, GroupLayout.STRETCH));
        _ctx = ctx;
        _msgs = ctx.getMessageManager().getBundle("uplink");
        _svc = ctx.getClient().requireService(UplinkService.class);

        add(_status = new StatusLabel(ctx), GroupLayout.FIXED);

        showPane(Pane.INBOX);
    }

    /**
     * Requests that the next pane shown on this panel be the one specified. The pane will not be
     * shown until the bits containing this display are added to the view hierarchy.
     *
     * The actual pane being shown when bits are added is remembered to avoid readding panes that
     * are already shown.
     *
     * @return a handle to this component, for convenience
     */
    public MailPanel showPane (Pane pane)
    {
        return showPane(pane, null);
    }

    /**
     * Requests that the next pane shown on this panel be the one specified, handing it the
     * given argument. Not applicable for all panes. The pane will not be shown until the bits
     * containing this display are added to the view hierarchy.
     *
     * The actual pane being shown when bits are added is remembered to avoid readding panes that
     * are already shown.
     *
     * @return a handle to this component, for convenience
     */
    public MailPanel showPane (Pane pane, Object argument)
    {
        // A repeated request with the same pane and an equal argument does nothing, so the current
        // pane is not rebuilt.
        if (!pane.equals(_pane) || !Objects.equal(_paneArg, argument)) {
            _pane = pane;
            _paneArg = argument;
            _showPane = true;
            // When the panel is not added, the pane is shown later by wasAdded through doShowPane.
            if (isAdded()) {
                doShowPane();
            }
        }
        return this;
    }

    public StatusLabel getStatusLabel ()
    {
        return _status;
    }

    /**
     * Delivers a piece of mail. The result listener will be notified of success or failure.
     */
    public void deliver (SentMail out, ResultListener<Void> rl)
    {
        // check first whether the recipient name is even valid to avoid going all the way to the
        // server just to find this out
        if (!NameFactory.getValidator().isValidName(out.recipient)) {
            _status.setStatus(_msgs.get("m.unknown_knight", out.recipient), true);
            rl.requestFailed(new Exception());
            return;
        }

        _svc.deliver(out, new RequestLabeler<Void>(_ctx, _status, "uplink")
            .setChain(rl).setSuccess("m.sent"));
    }

    @Override
    protected void wasAdded ()
    {
        super.wasAdded();

        doShowPane();

        // The listener is null until the inbox has loaded; after that it is re-registered every
        // time the panel is added, and mail that arrived or was muted meanwhile is picked up by
        // recheckNewAndMuted.
        if (_userListener != null) {
            _ctx.getPlayerObject().addListener(_userListener);
            _ctx.getMuteDirector().addMuteObserver(_muteObserver);

            recheckNewAndMuted();
        }
    }

    @Override
    protected void wasRemoved ()
    {
        super.wasRemoved();

        if (_userListener != null) {
            _ctx.getPlayerObject().removeListener(_userListener);
            _ctx.getMuteDirector().removeMuteObserver(_muteObserver);
        }
    }

    /**
     * Displays the requested pane.
     */
    protected void doShowPane ()
    {
        if (!_showPane) {
            return;
        }

        // we want to ensure the status is always at index 0
        if (0 != getComponentIndex(_status)) {
            // Index 0 holds whichever pane was shown before; it is removed so that only one pane
            // is ever present ahead of the status label.
            remove(0);
        }

        switch (_pane) {
        case INBOX:
            if (_inbox == null) {
                createInbox();
            }
            // The inbox is built once and reused, so its contents and open mail survive a switch
            // to compose and back.
            add(0, _inbox);
            break;

        case COMPOSE:
            // Compose gets a fresh panel each time, carrying the argument such as the mail being
            // replied to.
            add(0, createCompose(_paneArg));
            break;

        default:
            throw new IllegalArgumentException("Unknown pane: " + _pane);
        }

        // The request is cleared only after the pane has been added, so a showPane call made
        // before the panel is added stays pending for wasAdded.
        _showPane = false;
    }

    /**
     * Creates the subpanel for composing new mails.
     */
    protected Component createCompose (Object arg)
    {
        return new ComposePanel(_ctx, this, arg);
    }

    /**
     * Creates the inbox and its header bits.
     */
    protected void createInbox ()
    {
        _inbox = new UserInterface(_ctx, "ui/uplink/parts/interface_mailbox.dat");

        _inbox.addListener("button_markall", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                markRead(_mail.values());
            }
        });
        _inbox.setEnabled("button_markall", false);

        _inbox.addListener("button_compose", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                showPane(Pane.COMPOSE);
            }
        });

        _inboxList = (Container)_inbox.getComponent("mail_list");

        _inboxList.add(_inboxLabel = new Label(_ctx, _msgs.get("m.loading")));

        loadInbox();
    }

    /**
     * Performs the initial load of the inbox.
     */
    protected void loadInbox ()
    {
        if (_mail != null) {
            return;
        }
        // The empty map is a placeholder that makes a second call return early while the first
        // request is still pending; it is immutable, so nothing may be added to it until gotInbox
        // replaces it.
        _mail = Collections.emptyMap(); // prevent from loading twice during load

        _svc.getMail(null, new RequestLabeler<List<ReceivedMail>>(_ctx, _status, "uplink") {
            @Override
            public void requestCompleted (List<ReceivedMail> msgs) {
                super.requestCompleted(msgs);
                gotInbox(msgs);
            }
            @Override
            public void requestFailed (Exception cause) {
                super.requestFailed(cause);
                // Clearing this lets the next createInbox or loadInbox call retry the load.
                _mail = null; // reset so that we try again next time
            }
        });
    }

    /**
     * Checks to see if the specified mails are available yet.
     */
    protected void checkNewMail (long ... ids)
    {
        _svc.getMail(ids, new RequestLabeler<List<ReceivedMail>>(
                         _ctx, _status, "uplink") {
            @Override
            public void requestCompleted (List<ReceivedMail> msgs) {
                super.requestCompleted(msgs);
                addToInbox(msgs);
            }
        });
    }

    protected void gotInbox (List<ReceivedMail> msgs)
    {
        // The listener is only created once the full inbox has arrived, so new-mail and mute
        // events are ignored until there is a map to merge them into.
        _mail = Maps.newHashMap();
        // IDs already in newMailInfo at load time are taken as covered by the full fetch, so they
        // are not fetched again one by one.
        _seenMailIds = newMailIds();
        _userListener = new NamedSetAdapter<NewMailInfo>("newMailInfo") {
            public void namedEntryAdded (EntryAddedEvent<NewMailInfo> event) {
                recheckNewAndMuted();
            }
        };

        // When the panel is not yet added, wasAdded registers the same listeners instead.
        if (isAdded()) {
            _ctx.getPlayerObject().addListener(_userListener);
            _ctx.getMuteDirector().addMuteObserver(_muteObserver);
        }

        _inboxLabel.setVisible(false);
        _inboxLabel.setText(_msgs.get("m.empty_inbox"));

        addToInbox(msgs);
    }

    protected Set<Long> newMailIds ()
    {
        Set<Long> set = Sets.newHashSet();
        for (NewMailInfo info : _ctx.getPlayerObject().newMailInfo) {
            if (!_ctx.getMuteDirector().isMuted(info.name)) {
                set.add(info.id);
            }
        }
        return set;
    }

    /**
     * Adds the specified messages to the inbox.
     */
    protected void addToInbox (List<ReceivedMail> msgs)
    {
        // The sort is reversed and each header is inserted at index 0, so the last one inserted
        // ends up at the top of the list.
        QuickSort.rsort(msgs);
        for (final ReceivedMail msg : msgs) {
            // Mail from muted senders is skipped here, so the _mail map and the headers only ever
            // hold mail from unmuted senders.
            if (_ctx.getMuteDirector().isMuted(msg.sender)) {
                continue;
            }
            UserInterface header = new UserInterface(_ctx);
            updateHeader(header, msg);
            _inboxList.add(0, header);
            header.addListener(new MouseAdapter() {
                @Override public void mouseClicked (MouseEvent event) {
                    toggleBody(msg);
                }
            });
            _mail.put(msg.id, msg);
            _headers.put(msg.id, header);
        }
        recheckMarkAll();
        recheckInboxLabel();
    }

    /**
     * Configures the header component with information from the specified received mail.
     */
    protected void updateHeader (UserInterface header, ReceivedMail msg)
    {
        header.setConfig("ui/uplink/parts/interface_mailheader.dat",
            "Icon", "ui/icon/uplink/icon_" + getHeaderIcon(msg) + ".png",
            "Icon Color", msg.unread ? "Unread" : "Read",
            "From", msg.displaySender(_msgs),
            "Date", _sdf.format(msg.sent),
            "Subject", msg.displaySubject(_msgs));
        ((ToggleButton)header.getComponent("entryselect")).setSelected(_showingId == msg.id);
    }

    /**
     * Returns the header icon to use for this message.
     */
    protected String getHeaderIcon (ReceivedMail msg)
    {
        if (msg.attachment != null) {
            return msg.attachment instanceof FriendRequest || msg.attachment instanceof GuildInvite
                ? "friendrequest" : "attachment";
        }
        return msg.type == MailType.ANNOUNCE ? "announcement" : "letter";
    }

    /**
     * Opens or closes the body of the mail.
     */
    protected void toggleBody (final ReceivedMail msg)
    {
        if (_showingId != 0) {
            final UserInterface header = _headers.get(_showingId);
            final ReceivedMail wasShowing = _mail.get(_showingId);
            // The body always sits directly after its header, so removing the slot after the
            // header closes the open mail.
            _inboxList.remove(1 + _inboxList.getComponentIndex(header));

            // Clicking the mail already open only closes it; any other mail closes the old one
            // first and then opens the new one.
            boolean stopHere = _showingId == msg.id;
            // This is cleared before updateHeader so the closed header's toggle is drawn
            // unselected.
            _showingId = 0;

            updateHeader(header, wasShowing);

            if (stopHere) {
                return;
            }
        }

        final UserInterface body = new UserInterface(
            _ctx, "ui/uplink/parts/interface_mailbody.dat");

        body.setText("mail_body", msg.displayBody(_msgs));
        body.setVisible("attachments_list", msg.attachment != null);

        if (msg.attachment == null) {
            body.setVisible("button_attach", false);
        } else {
            // A null type marks an attachment that has already been accepted; see accept.
            boolean active = msg.type != null && msg.attachment.isValid(_ctx.getPlayerObject());
            body.setText("button_attach", _msgs.get(msg.attachment.getAction(active)));
            body.setEnabled("button_attach", active);
            displayAttachment(msg.attachment, active, (Container)body.getComponent("attachments_list"));
            if (active) {
                body.addListener("button_attach", new ActionListener() {
                    @Override public void actionPerformed (ActionEvent event) {
                        // The button is disabled on the first click so the accept request cannot
                        // be sent twice.
                        body.setEnabled("button_attach", false); // prevent repeated clicks
                        accept(msg.id);
                    }
                });
            }
        }

        if (msg.canReply()) {
            body.addListener("button_reply", new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    showPane(Pane.COMPOSE, msg);
                }
            });
            body.addListener("button_problem", new ActionListener() {
                public void actionPerformed (ActionEvent event) {
                    reportProblem(msg);
                }
            });
        } else {
            body.setVisible("problem_cont", false);
            body.setVisible("button_reply", false);
        }

        body.addListener("button_delete", new ActionListener() {
            public void actionPerformed (ActionEvent event) {
                // if they have an attachment, check whether they should be warned
                boolean shouldWarn = msg.attachment != null && msg.type != null &&
                    msg.attachment.isValid(_ctx.getPlayerObject()) &&
                        msg.attachment.warnBeforeDelete();
                if (!shouldWarn) {
                    delete(msg.id);
                    return;
                }
                new OptionDialog(_ctx, "uplink", "m.confirm_att_del", "m.cancel", "m.delete") {
                    @Override protected void wasAccepted () {
                        delete(msg.id);
                    }
                }.show();
            }
        });

        _showingId = msg.id;

        final UserInterface header = _headers.get(_showingId);
        // The body is inserted right after its header; toggleBody and stopShowing both depend on
        // that position.
        _inboxList.add(_inboxList.getComponentIndex(header) + 1, body);

        if (msg.unread) {
            // markRead also redraws the header, so updateHeader only needs calling for mail that
            // is already read.
            markRead(Collections.singleton(msg));
        } else {
            updateHeader(header, msg);
        }
    }

    /**
     * Displays the specified attachment within the supplied container.
     */
    protected void displayAttachment (MailAttachment attachment, boolean active, Container container)
    {
        if (attachment instanceof MultiAttachment) {
            MultiAttachment multi = (MultiAttachment)attachment;
            if (multi.crowns > 0) {
                Label crowns = new Label(_ctx, String.valueOf(multi.crowns));
                crowns.setStyleConfig("Currency/Crowns");
                container.add(crowns);
            }
            if (multi.crystal > 0) {
                Label crystal = new Label(_ctx, String.valueOf(multi.crystal));
                crystal.setStyleConfig("Currency/Energy");
                container.add(crystal);
            }
            if (multi.items != null) {
                for (Map.Entry<ConfigReference<ItemConfig>, Integer> entry :
                        multi.items.entrySet()) {
                    ConfigReference<ItemConfig> cfg = entry.getKey();
                    int count = entry.getValue();

                    // resolve and create the item
                    ItemConfig.Original orig = Item.getOriginal(_ctx.getConfigManager(), cfg);
                    Item item = orig.createItem(cfg, _ctx.getConfigManager());
                    // The null check on orig covers only the name; createItem above and maxStack
                    // below already dereference orig.
                    String name = _ctx.xlate("item", orig == null ? "m.item" : orig.getNameKey(cfg));

                    // unstackable items get one pill each
                    int stacks = 1;
                    // A stack of 3 with a maxStack of 1 becomes 3 pills that each show no count.
                    if (orig.maxStack == 1) {
                        stacks = count;
                        count = 1;
                    }

                    for (int ii = 0; ii < stacks; ii++) {
                        final UserInterface pill = BaseItemListPanel.createItemPill(
                                  _ctx, name, orig, cfg, item, true, true);

                        pill.setText("itemcount", count > 1 ? String.valueOf(count) : "");
                        pill.setHoverable(active);

                        CheckBox box = (CheckBox)pill.getComponent("entryselect");
                        box.setSelected(active);
                        box.setEnabled(false); // display only

                        container.add(pill);
                    }
                }
            }
        } else {
            container.add(new Label(_ctx, _msgs.xlate(attachment.getDescription())));
        }
    }

    protected void reportProblem (ReceivedMail msg)
    {
        new ComplainTree(_ctx, msg.sender).setMailId(msg.id).show();
    }

    protected void markRead (Iterable<ReceivedMail> msgs)
    {
        List<Long> ids = Lists.newArrayList();
        for (ReceivedMail msg : msgs) {
            // Mail that is already read is skipped, so the server only receives IDs that actually
            // changed.
            if (msg.unread) {
                msg.unread = false;
                ids.add(msg.id);

                updateHeader(_headers.get(msg.id), msg);
            }
        }
        if (!ids.isEmpty()) {
            _svc.setRead(Longs.toArray(ids), new RequestLabeler<Void>(_ctx, _status,
                                                                      "uplink"));
            recheckMarkAll();
        }
    }

    protected void accept (final long id)
    {
        final ReceivedMail msg = _mail.get(id);
        // A web address is opened in the browser and is never accepted through the service, so its
        // type is left unchanged.
        if (msg.attachment instanceof WebAddress) {
            _ctx.getApp().browseURL(_msgs.xlate(
                ((WebAddress)msg.attachment).url), "Mail attachement address");
            return;
        }
        _svc.acceptAttachment(id, new RequestLabeler<Void>(
                                  _ctx, _status, "uplink") {
            @Override
            public void requestCompleted (Void result) {
                super.requestCompleted(result);
                // The mail is looked up again because it may have been deleted or muted while the
                // request was pending.
                ReceivedMail msg = _mail.get(id);
                if (msg != null) {
                    // Clearing the type marks the attachment as taken, which turns off the accept
                    // button and the delete warning.
                    msg.type = null;
                    if (_showingId == id) {
                        // toggle twice to resetup same message
                        toggleBody(msg);
                        toggleBody(msg);
                    }
                }
            }
        });
    }

    protected void delete (long id)
    {
        // The mail is removed locally before the server confirms; a failed delete is only reported
        // on the status label.
        _mail.remove(id);

        stopShowing(id);

        _svc.deleteMail(new long[] { id }, new RequestLabeler<Void>(
                            _ctx, _status, "uplink"));

        recheckInboxLabel();
    }

    protected void stopShowing (long id)
    {
        int dex = _inboxList.getComponentIndex(_headers.remove(id));
        _inboxList.remove(dex);
        if (id == _showingId) {
            // After the header is removed, the body shifts into the same index.
            _inboxList.remove(dex); // removes the body as well
            _showingId = 0;
        }
    }

    protected void recheckNewAndMuted ()
    {
        // The iterator is used so muted mail can be removed from the map while it is being walked.
        for (Iterator<ReceivedMail> it = _mail.values().iterator(); it.hasNext();) {
            ReceivedMail msg = it.next();
            if (_ctx.getMuteDirector().isMuted(msg.sender)) {
                it.remove();
                stopShowing(msg.id);
                // Removing the ID means that unmuting the sender makes the difference below fetch
                // this mail again.
                _seenMailIds.remove(msg.id); // remove it from this set as well
            }
        }
        // if there are previously unseen mail IDs, check on 'em
        Set<Long> newlySeen = Sets.difference(newMailIds(), _seenMailIds);
        if (!newlySeen.isEmpty()) {
            checkNewMail(Longs.toArray(newlySeen));
            // The IDs are marked as seen as soon as they are requested, so a failed fetch is not
            // retried automatically.
            _seenMailIds.addAll(newlySeen);
        }

        recheckMarkAll();
        recheckInboxLabel();
    }

    protected void recheckMarkAll ()
    {
        boolean enabled = false;
        for (ReceivedMail msg : _mail.values()) {
            if (msg.unread) {
                enabled = true;
                break;
            }
        }
        _inbox.setEnabled("button_markall", enabled);
    }

    protected void recheckInboxLabel ()
    {
        _inboxLabel.setVisible(_mail.isEmpty());
    }

    /**
     * The date format holds state, so this instance should only be used from the UI thread.
     */
    protected SimpleDateFormat _sdf = new SimpleDateFormat("dd MMM yyyy");

    protected ProjectXContext _ctx;
    protected MessageBundle _msgs;
    protected UplinkService _svc;

    protected StatusLabel _status;

    // these display which pane is being shown and what argument has been passed to it
    protected Pane _pane;
    protected Object _paneArg;
    protected boolean _showPane;

    // inbox subpanel bits; mostly here for incremental update
    protected UserInterface _inbox;
    protected Container _inboxList;
    protected Label _inboxLabel;

    // inbox contents, cached for access by various listeners
    // includes only mails received from as-yet-unblocked senders
    protected Map<Long, ReceivedMail> _mail;
    protected Set<Long> _seenMailIds;

    // map of mail IDs to mail headers in the _inboxList for modification
    protected Map<Long, UserInterface> _headers = Maps.newHashMap();

    // listens for changes in the player object's newMailInfo
    protected ChangeListener _userListener;

    // listens for changes in the mute director
    protected MuteDirector.MuteObserver _muteObserver = new MuteDirector.MuteObserver() {
        public void muteChanged (Name name, boolean nowMuted) {
            recheckNewAndMuted();
        }
    };

    /**
     * Zero means no mail is open, so a mail with ID 0 could never be shown.
     */
    protected long _showingId = 0;
}
