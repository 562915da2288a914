package com.garrotia.projectx.social.client;

import com.google.common.base.Objects;
import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.d.e;
import com.garrotia.presents.b.c_2;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.ObjectAccessException;
import com.garrotia.presents.dobj.r;
import com.garrotia.presents.dobj.s;
import com.garrotia.projectx.ProjectXLog;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.client.ui.PopupWindow;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.data.ProjectXBootstrapData;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.data.ServerObject;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.uplink.data.NewMailInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.Map;

/**
 * Handles popups in response to notifications arriving or departing
 * and keeps track of which notes we've received, putting them in windows in response
 * to updatePopup().
 */
public final class NotificationManager extends com.garrotia.presents.client.BasicDirector
    implements com.garrotia.presents.dobj.ChangeListener, r<DSet.Entry>, PlayerObject.ModifyStringSet.Listener,
    ProjectXCodes
{
    /**
     * Builds the shared vertical notes container once; it outlives popups and is handed to each
     * new one.
     */
    public NotificationManager (ProjectXContext ctx)
    {
        super(ctx);
        _ctx = ctx;

        notesBox = new Container(_ctx, e.makeVert(e.NONE, e.TOP, e.STRETCH));
    }

    /**
     * Properly notices something.
     */
    private void postNotice (Name target, String message)
    {
        // skip notices about muted players
        if (target == null || !_ctx.getMuteDirector().isMuted(target)) {
            // A null target always posts, so notices with no sender cannot be muted.
            _ctx.getChatDirector().displayInfo("social", message);
        }
    }

    /**
     * Returns our reboot warning string if we're awaiting a server
     * reboot.
     */
    public final String getRebootWarning ()
    {
        ServerObject sobj = _ctx.getServerObject();
        // Zero means no reboot is pending, and callers get null rather than a message.
        if (sobj.rebootTime == 0) {
            return null;
        }

        // the time left rounded up to the nearest minute
        int minutes = (int) Math.ceil(
            (sobj.rebootTime - _ctx.getClient().toServerTime(System.currentTimeMillis())) / 60000f);
        // The shown count never drops below two minutes, even once the reboot time has passed. For
        // example, 30 seconds left rounds up to 1 and is shown as 2.
        Object[] args = new Object[] {
            MessageBundle.taint(Math.max(2, minutes)),
                Objects.firstNonNull(sobj.rebootMessage, "m.reboot_msg_standard")
        };
        return MessageBundle.compose("m.reboot_warning_pending", args);
    }

    /**
     * If the server is going to be rebooting soon, display a warning message.
     */
    public final void showRebootWarning ()
    {
        String msg = getRebootWarning();
        if (msg != null) {
            _ctx.getChatDirector().j("projectx", msg);
        }
    }

    /**
     * Count how many notes matching the specified class we're showing.
     */
    public final int countNotesOfType (Class<? extends Notification> clazz)
    {
        int ocount = 0;
        if (clazz != null) {
            for (NoteBox note : noteBoxes.values()) {
                // The note's own class must be the same as, or a supertype of, the requested
                // class. A null class counts nothing, which is how the popup is hidden.
                if (note.noteClass.isAssignableFrom(clazz)) {
                    ocount++;
                }
            }
        }
        return ocount;
    }

    /**
     * If there's currently a warning, create the warning popup.
     */
    public final InterfaceWindow createWarningPopup ()
    {
        PlayerObject user = _ctx.getPlayerObject();
        for (Notification note : user.notifications) {
            if (note instanceof Notification.Warning) {
                final Notification.Warning warning = (Notification.Warning)note;
                // Only the first warning in the player's notifications gets a popup. The field
                // keeps it so removing a warning can clear the root window.
                warningPopup = new InterfaceWindow(_ctx, "ui/social/note_popup.dat") {
                    {
                        getComponent("dismiss").setVisible(false);
                    }

                    protected void wasAdded ()
                    {
                        super.wasAdded();
                        Container notesBox = (Container)getComponent("notes");
                        notesBox.add(warning.createPanel(_ctx));
                        // The window is packed once, validated, then packed again. The second pack
                        // picks up sizes that change once the added panel has been validated.
                        pack();
                        validate();
                        pack();
                        center();
                    }
                };
                return warningPopup;
            }
        }
        return null;
    }

    /**
     * Update the state (visible or not, and which notes are visible) of our
     * popup with respect to the specified note class.
     */
    public final void updatePopup (Class<? extends Notification> clazz)
    {
        _clazz = clazz;
        // When nothing matches, note visibility is left as it was, and the controller is told no
        // class is showing.
        boolean showing = (countNotesOfType(clazz) > 0);

        if (showing) {
            for (NoteBox note : noteBoxes.values()) {
                note.setVisible(note.noteClass.isAssignableFrom(clazz));
            }
        }

        // tell the controller which note class is showing
        ClientController.get(_ctx).setNoteClass(showing ? clazz : null);

        // if the showing state of the popup matches the desired 'showing' state, return
        if (showing == (null != notePopup)) {
            return;
        }

        // show or hide the popup
        if (showing) {
            notePopup = new NotePopup(_ctx);
            _ctx.getRoot().addWindow(notePopup, true);

        } else {
            // Dismissing runs the popup's wasRemoved hook, which clears notePopup and calls
            // updatePopup(null) again.
            notePopup.dismiss();
        }
    }

    // from interface r
    public final void a (EntryAddedEvent<DSet.Entry> event)
    {
        String name = event.getName();
        if ("newMailInfo".equals(name)) {
            NewMailInfo mail = (NewMailInfo)event.getEntry();
            postNotice(mail.name, MessageBundle.I("uplink", mail.getMessageKey()));

        } else if ("friends".equals(name)) {
            FriendEntry entry = (FriendEntry) event.getEntry();
            Name friendName = entry.name;
            postNotice(friendName, MessageBundle.tcompose("m.friended", friendName));

        } else if ("notifications".equals(name)) {
            Notification note = (Notification)event.getEntry();
            // Notes from muted senders are rejected inside addNote, so they never reach the popup
            // or chat.
            if (addNote(note, false)) {
                // While the shared box sits in an open popup, the popup is refreshed in place.
                // Otherwise unread notes are echoed to chat, but only during scene view.
                if (notesBox.isAdded()) {
                    updatePopup(_clazz);
                } else {
                    // otherwise report unread notes in chat and play a sound
                    com.garrotia.opengl.q rootmode =
                        _ctx.xb().wQ();
                    if (rootmode instanceof SceneView) {
                        boolean playedSound = false;
                        for (Map.Entry<String, NoteBox> entry : noteBoxes.entrySet()) {
                            NoteBox nbox = entry.getValue();
                            // This pass covers every unread box, not just the new one. Each is
                            // marked read so it is reported only once.
                            if (!nbox.isRead()) {
                                Notification ourNote = _ctx.getPlayerObject()
                                    .notifications.f(entry.getKey());
                                _ctx.getChatDirector().displayInfo(
                                    ourNote.getBundle(), ourNote.getMessage());
                                nbox.markRead();
                                playedSound = true;
                            }
                        }
                        if (playedSound) {
                            // The sound plays once per event, however many notes were reported.
                            _ctx.getRoot().playSound("sound/feedback/ui_newmail.ogg");
                        }
                    }
                }
            }
        }
    }

    // from interface r
    public final void a (EntryRemovedEvent<DSet.Entry> event)
    {
        if ("notifications".equals(event.getName())) {
            // A missing key is ignored, as happens for a note that was rejected as muted.
            NoteBox nbox = noteBoxes.remove(event.getKey());
            if (nbox != null) {
                notesBox.remove(nbox);
            }

            // Only a removed warning clears the warning popup and calls wS on the root window.
            if ((event.getOldEntry() instanceof Notification.Warning) &&
                    (warningPopup != null)) {
                warningPopup = null;
                _ctx.xb().wS();
            }
        }
    }

    // from interface r
    public final void a (EntryUpdatedEvent<DSet.Entry> event)
    {
        String name = event.getName();
        if ("friends".equals(name)) {
            FriendEntry oldFrom = (FriendEntry)event.getOldEntry();
            FriendEntry newFrom = (FriendEntry)event.getEntry();
            // A notice is posted only when the online state flips. Other changes to the friend
            // entry pass silently.
            boolean onlineChanged = newFrom.whereabouts.isOnline() !=
                oldFrom.whereabouts.isOnline();

            // note the player's logon
            if (onlineChanged) {
                boolean logon = newFrom.whereabouts.isOnline();
                Name friendName = newFrom.name;
                postNotice(friendName, MessageBundle.tcompose("m.friend_" + (logon ? "logon" : "logoff"),
                        friendName));
            }

        } else if ("notifications".equals(name)) {
            refreshNote((Notification)event.getEntry());
        }
    }

    // from PlayerObject.ModifyStringSet.Listener
    public final void onExpansionsChanged (PlayerObject.ModifyStringSet event)
    {
        // The listener hears every string set change but acts only on expansions. Party invite
        // panels are rebuilt because their content can depend on expansions.
        if (!event.getName().equals("expansions")) {
            return;
        }
        for (Notification note : _ctx.getPlayerObject().notifications) {
            if (note instanceof Notification.PartyInvite) {
                refreshNote(note);
            }
        }
    }

    @Override
    public void a (Client client)
    {
        super.a(client);
        // Clears the boxes and releases the server subscription so a later login starts from an
        // empty state.
        notesBox.removeAll();
        noteBoxes.clear();
        if (serverSubscription != null) {
            serverSubscription.unsubscribe(_ctx.getDObjectManager());
            serverSubscription = null;
        }
    }

    @Override
    protected void g (Client client)
    {
        super.g(client);
        int serverOid = ((ProjectXBootstrapData)_ctx.getClient().getBootstrapData()).serverOid;
        // The existing notes are loaded and the listener is attached only once the server object
        // arrives. A failed subscription does nothing.
        serverSubscription = new c_2<ServerObject>(serverOid, new s() {
            public void a (int oid, ObjectAccessException cause) {
            }
            public void a (DObject object) {
                // add any stored server notes at login
                PlayerObject user = _ctx.getPlayerObject();
                for (Notification note : user.notifications) {
                    // leave warnings unread
                    addNote(note, !(note instanceof Notification.Warning));
                }

                // make sure we notice new notifications
                user.addListener(NotificationManager.this);
            }
        });
        serverSubscription.subscribe(_ctx.getDObjectManager());
    }

    /**
     * Add a note box representing the note to the UI, unless the note
     * is from someone we've muted, in which case it is rejected.
     */
    protected boolean addNote (Notification note, boolean read)
    {
        Name other = note.getSenderName();
        if ((other != null) && _ctx.getMuteDirector().isMuted(other)) {
            ProjectXLog.log.e("Auto-rejecting note from muted player.", "note", note);
            // Muted senders get the default response sent back, so the note is answered rather
            // than left pending.
            note.sendResponse(_ctx, Notification.getDefaultResponse());
            return false;
        }

        NoteBox nbox = new NoteBox(_ctx, note, read);
        // A note with a key already in the map replaces that map entry, but its old box stays in
        // the container.
        noteBoxes.put(note.getKey(), nbox);

        // just tack it on
        notesBox.add(notesBox.getComponentCount(), nbox);
        return true;
    }

    private void refreshNote (Notification note)
    {
        NoteBox nbox = noteBoxes.get(note.getKey());
        if (nbox != null) {
            // The panel is rebuilt inside the existing box, so its place in the list and its read
            // flag are kept.
            nbox.removeAll();
            nbox.add(note.createPanel(_ctx));
        }
    }

    /**
     * A popup that will display the appropriate note for the player's
     * current location.
     */
    public final class NotePopup extends InterfaceWindow
        implements PopupWindow
    {
        public NotePopup (ProjectXContext ctx)
        {
            super(ctx, "ui/social/note_popup.dat");
            _stretch = false;
            setModal(false);
            _interface.addListener$77688d7e("dismiss", dismissListener());
        }

        @Override // from InterfaceWindow
        public com.garrotia.opengl.gui.util.Dimension getPreferredSize (int whint, int hhint)
        {
            com.garrotia.opengl.gui.util.Dimension dim = super.getPreferredSize(whint, hhint);

            // cap the height at all the space the client controller has
            int maxheight = ClientController.getAvailableHeight(_ctx);
            // A height of -1 is treated as unbounded and capped to the space the controller has
            // available.
            if (dim.height == -1 || dim.height > maxheight) {
                dim.height = maxheight;
            }
            return dim;
        }

        @Override // from InterfaceWindow
        protected void wasAdded ()
        {
            super.wasAdded();
            Container notesBox = (Container)getComponent("notes");
            // The popup borrows the manager's shared notes container, and wasRemoved takes it out
            // again.
            notesBox.add(owner.notesBox);
            pack();
            validate();
            pack();
            center();
        }

        @Override // from InterfaceWindow
        protected void wasRemoved ()
        {
            super.wasRemoved();
            ((Container)getComponent("notes")).removeAll();
            owner.notePopup = null;
            // Clearing notePopup first lets updatePopup(null) go through its state check without a
            // second dismiss.
            owner.updatePopup(null);
        }

        @Override // from InterfaceWindow
        protected void layout ()
        {
            pack();
            super.layout();

            // Each layout dismisses the popup once no notes of the current class remain, for
            // example after the last one is removed.
            if (owner.countNotesOfType(owner._clazz) > 0) {
                center();

            } else {
                dismiss();
            }
        }

        private NotificationManager owner = NotificationManager.this;
    }

    /**
     * Used to contain our note panels and control visibility.
     */
    public static final class NoteBox extends Container
    {
        /** The Notification class that this panel is for. */
        public final Class<? extends Notification> noteClass;

        public NoteBox (ProjectXContext ctx, Notification note, boolean read)
        {
            super(ctx, e.makeVert(e.NONE, e.TOP, e.STRETCH));
            // The panel is built once here; refreshNote replaces it in place later.
            add(note.createPanel(ctx));
            _wasRead = read;
            noteClass = note.getClass();
        }

        /** Called to mark the note as read. */
        public void markRead ()
        {
            _wasRead = true;
        }

        /** Returns whether or not we've been read. */
        public boolean isRead ()
        {
            return _wasRead;
        }

        // from Component
        public void setVisible (boolean visible)
        {
            super.setVisible(visible);
            // Being shown counts as being read, whether it comes from a visibility change or from
            // being added.
            updateRead();
        }

        @Override // from Component
        protected void wasAdded ()
        {
            super.wasAdded();
            updateRead();
        }

        /** Mark ourselves as read if we are showing. */
        private void updateRead ()
        {
            if (isShowing()) {
                markRead();
            }
        }

        private boolean _wasRead;
    }

    protected ProjectXContext _ctx;

    /** Contains our notes. */
    protected Container notesBox;

    /** The popup that contains our note(s), or null. */
    protected NotePopup notePopup;

    /** The popup showing the current warning, or null. */
    private InterfaceWindow warningPopup;

    /** A map from Notification key to notification panel. */
    private Map<String, NoteBox> noteBoxes = Maps.newLinkedHashMap();

    /** Used to hold a subscription to the ServerObject. */
    private c_2<ServerObject> serverSubscription;

    /** The class of notes we're currently showing. */
    protected Class<? extends Notification> _clazz;

}
