package com.garrotia.projectx.social.client;

import com.google.common.collect.Maps;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.presents.client.BasicDirector;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.presents.dobj.EntryAddedEvent;
import com.garrotia.presents.dobj.EntryRemovedEvent;
import com.garrotia.presents.dobj.EntryUpdatedEvent;
import com.garrotia.presents.dobj.SetListener;
import com.garrotia.projectx.Log;
import com.garrotia.projectx.client.ProjectXSceneView;
import com.garrotia.projectx.client.ui.UserInterfaceDialog;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.social.data.FriendEntry;
import com.garrotia.projectx.social.data.Notification;
import com.garrotia.projectx.uplink.data.NewMailInfo;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;
import com.garrotia.util.Name;

import java.util.Map;

/**
 * Handles notifications.
 */
public class NotificationDirector extends BasicDirector
    implements SetListener<DSet.Entry>
{
    public NotificationDirector (ProjectXContext ctx)
    {
        super(ctx);
        _ctx = ctx;

        // create the note container
        _noteContainer = new Container(_ctx, GroupLayout.makeVert(
            GroupLayout.NONE, GroupLayout.TOP, GroupLayout.STRETCH)) {
            // Any add or remove of a note fires an "updated" action so listeners can track the
            // pending count.
            public void add (int index, Component child, Object constraints) {
                super.add(index, child, constraints);
                fireAction();
            }
            public void remove (Component child) {
                super.remove(child);
                fireAction();
            }
            protected void fireAction () {
                dispatchEvent(new ActionEvent(
                    this, System.currentTimeMillis(), 0, "updated"));
            }
        };
    }

    /**
     * Displays a notification message.
     */
    public void display (Name sender, String msg)
    {
        // don't display if muted
        if (sender != null && _ctx.getMuteDirector().isMuted(sender)) {
            return;
        }
        _ctx.getChatDirector().displayInfo("social", msg);
    }

    /**
     * Returns a reference to the container used to display pending notifications.
     */
    public Container getNoteContainer ()
    {
        return _noteContainer;
    }

    /**
     * Determines whether we have any pending notifications.
     */
    public boolean hasNotes ()
    {
        return (_noteContainer.getComponentCount() > 0);
    }

    /**
     * Sets whether we want to postpone notification pop-ups.
     */
    public void setPostponePopups (boolean postpone)
    {
        _postponePopups = postpone;
        processNotes();
    }

    /**
     * Stops postponing pop-ups, showing any that were held back.
     */
    public void flush ()
    {
        setPostponePopups(false);
    }

    /**
     * Postpones pop-ups until the next {@link #flush}.
     */
    public void reset ()
    {
        setPostponePopups(true);
    }

    /**
     * Creates, if necessary, the warning window.  Note that we only support a single warning per
     * session (since they all make sense, technically speaking, as creation-time notifications).
     *
     * @return a warning window reference, or null if none.
     */
    public UserInterfaceDialog createWarningWindow ()
    {
        PlayerObject player = _ctx.getPlayerObject();
        // Only the first warning found is used; each call builds a new window and replaces
        // _warning.
        for (Notification notification : player.notifications) {
            if (notification instanceof Notification.Warning) {
                final Notification.Warning warning = (Notification.Warning)notification;
                _warning = new UserInterfaceDialog(_ctx, "ui/social/note_popup.dat") {
                    {
                        // The hide button is hidden, so the warning cannot be dismissed through
                        // it.
                        getComponent("hide").setVisible(false);
                    }
                    @Override protected void wasAdded () {
                        super.wasAdded();
                        ((Container)getComponent("notes")).add(warning.createComponent(_ctx));
                        // Pack again after validating so the final size and centering reflect the
                        // laid-out contents.
                        pack();
                        validate();
                        pack();
                        center();
                    }
                };
                return _warning;
            }
        }
        return null;
    }

    /**
     * Toggles the popup window.
     */
    public void togglePopup ()
    {
        showPopup(_popupDialog == null);
    }

    /**
     * Shows or hides the popup window.
     */
    public void showPopup (boolean show)
    {
        // Does nothing when the popup is already in the requested state.
        if (show == (_popupDialog != null)) {
            return;
        }
        if (show) {
            _ctx.getRoot().addWindow(_popupDialog =
                new UserInterfaceDialog(_ctx, "ui/social/note_popup.dat") {
                    {
                        getComponent("hide").addListener(new ActionListener() {
                            public void actionPerformed (ActionEvent event) {
                                dismiss();
                            }
                        });
                    }

                    @Override
                    protected void wasAdded () {
                        super.wasAdded();

                        // add the note container and center
                        ((Container)getComponent("notes")).add(_noteContainer);
                        pack();
                        validate();
                        pack();
                        center();
                    }

                    @Override
                    protected void wasRemoved () {
                        super.wasRemoved();

                        // remove the container
                        ((Container)getComponent("notes")).removeAll();

                        // clear the reference
                        _popupDialog = null;
                    }

                    @Override
                    protected void layout () {
                        super.layout();

                        // if we've cleared the notes, dismiss
                        if (!hasNotes()) {
                            dismiss();
                        }
                    }
                }, true);

        } else {
            _popupDialog.dismiss();
        }
    }

    // documentation inherited from interface SetListener
    public void entryAdded (EntryAddedEvent<DSet.Entry> event)
    {
        String name = event.getName();
        if ("newMailInfo".equals(name)) {
            NewMailInfo mail = (NewMailInfo)event.getEntry();
            display(mail.name, MessageBundle.qualify("uplink",
                mail.getNotification()));

        } else if ("friends".equals(name)) {
            Name friend = ((FriendEntry)event.getEntry()).name;
            display(friend, MessageBundle.tcompose("m.friended", friend));

        } else if ("notifications".equals(name)) {
            // create the new notification component
            if (maybeCreateComponent((Notification)event.getEntry(), false)) {
                processNotes();
            }
        }
    }

    // documentation inherited from interface SetListener
    public void entryRemoved (EntryRemovedEvent<DSet.Entry> event)
    {
        String name = event.getName();
        if ("notifications".equals(name)) {
            // remove the note's container
            Container cont = _containers.remove(event.getKey());
            if (cont != null) {
                _noteContainer.remove(cont);
            }

            // if we were showing the warning window, clear the reference and notify 
            // the application
            if (event.getOldEntry() instanceof Notification.Warning && _warning != null) {
                _warning = null;
                _ctx.getApp().releasedFromLogonQueue();
            }
        }
    }

    // documentation inherited from interface SetListener
    public void entryUpdated (EntryUpdatedEvent<DSet.Entry> event)
    {
        String name = event.getName();
        if ("friends".equals(name)) {
            boolean online = ((FriendEntry)event.getEntry()).whereabouts.isOnline();
            boolean wasOnline = ((FriendEntry)event.getOldEntry()).whereabouts.isOnline();
            // Announce only real online/offline transitions, not other friend updates.
            if (online != wasOnline) {
                Name friend = ((FriendEntry)event.getEntry()).name;
                display(friend, MessageBundle.tcompose(
                    "m.friend_" + (online ? "logon" : "logoff"), friend));
            }

        } else if ("notifications".equals(name)) {
            Notification note = (Notification)event.getEntry();
            // Swap only the content, so the note keeps its position and its "shown" flag.
            Container cont = _containers.get(note.getKey());
            if (cont != null) {
                cont.removeAll();
                cont.add(note.createComponent(_ctx));
            }
        }
    }

    @Override
    public void clientDidLogoff (Client client)
    {
        super.clientDidLogoff(client);

        // clear out the note container
        _noteContainer.removeAll();

        // clear the container list
        _containers.clear();
    }

    @Override
    protected void clientObjectUpdated (Client client)
    {
        super.clientObjectUpdated(client);

        PlayerObject player = _ctx.getPlayerObject();
        for (Notification note : player.notifications) {
            // Existing notes count as already shown, except warnings, which stay unseen and are
            // appended at the end.
            maybeCreateComponent(note, !(note instanceof Notification.Warning));
        }
        // Listen only after every existing note has a container, so later update and remove events
        // can find it.
        player.addListener(this);
    }

    /**
     * Checks whether the notification is filtered.  If not, creates the visual component for it
     * and adds it to the notification container.
     *
     * @return true if the container was added.
     */
    protected boolean maybeCreateComponent (Notification note, boolean shown)
    {
        // if it's from a muted user, auto-reject
        Name source = note.getSource();
        // Notes from muted sources are rejected right away and get no container. False tells the
        // caller to skip processing.
        if (source != null && _ctx.getMuteDirector().isMuted(source)) {
            Log.log.info("Auto-rejecting note from muted player.", "note", note);
            note.respond(_ctx, note.getRejectIndex());
            return false;
        }

        // wrap the component in a container and add it
        Container cont = new Container(_ctx, GroupLayout.makeVert(
            GroupLayout.NONE, GroupLayout.TOP, GroupLayout.STRETCH)) {
            // Mark the note as seen once its container is added to the display.
            protected void wasAdded () {
                super.wasAdded();
                setProperty("shown", Boolean.TRUE);
            }
        };
        if (shown) {
            cont.setProperty("shown", Boolean.TRUE);
        }
        cont.add(note.createComponent(_ctx));
        _containers.put(note.getKey(), cont);
        // Unseen notes go to the top, so the newest appear first; already shown notes are
        // appended.
        _noteContainer.add(shown ? _noteContainer.getComponentCount() : 0, cont);
        return true;
    }

    /**
     * Called when a new notification arrives or the postpone setting changes.  If
     * postpone popups is true, dismisses the notification popup; otherwise, checks with
     * the scene view to see if we should pop it up.
     */
    protected void processNotes ()
    {
        // Postponing closes any open popup and does nothing else. Postponing is the default, so
        // nothing pops up until it is turned off.
        if (_postponePopups) {
            if (_popupDialog != null) {
                _popupDialog.dismiss();
            }
            return;
        }

        // if the container is already added, nothing to do
        if (_noteContainer.isAdded()) {
            return;
        }
        Object view = _ctx.getApp().getView();
        if (!(view instanceof ProjectXSceneView)) {
            return;
        }
        // The sound plays for any unseen note, even if no popup follows.
        if (haveNewNotes()) {
            _ctx.getRoot().playSound("sound/feedback/ui_newmail.ogg");
        }
        // Without a popup, each unseen note is echoed to chat once and then marked shown so it is
        // not repeated.
        if (!shouldPopup((ProjectXSceneView)view)) {
            for (Map.Entry<Comparable<?>, Container> entry : _containers.entrySet()) {
                Container cont = entry.getValue();
                if (cont.getProperty("shown") == Boolean.TRUE) {
                    continue;
                }
                Notification note =
                    _ctx.getPlayerObject().notifications.get(entry.getKey());
                _ctx.getChatDirector().displayInfo(
                    note.getBundle(), note.getText(_ctx));
                cont.setProperty("shown", Boolean.TRUE);
            }
            return;
        }
        showPopup(true);
    }

    /**
     * Determines whether we have any new notes we haven't yet displayed.
     */
    protected boolean haveNewNotes ()
    {
        for (int ii = 0, nn = _noteContainer.getComponentCount(); ii < nn; ii++) {
            if (_noteContainer.getComponent(ii).getProperty("shown") != Boolean.TRUE) {
                return true;
            }
        }
        return false;
    }

    /**
     * Determines whether we have any notes that should trigger a pop-up notification.
     */
    protected boolean shouldPopup (ProjectXSceneView view)
    {
        for (Map.Entry<Comparable<?>, Container> entry : _containers.entrySet()) {
            if (entry.getValue().getProperty("shown") == Boolean.TRUE) {
                continue;
            }
            Notification note =
                _ctx.getPlayerObject().notifications.get(entry.getKey());
            if (view.shouldPopup(note)) {
                return true;
            }
        }
        return false;
    }

    /** Provides context services. */
    protected ProjectXContext _ctx;

    /** The container for displaying pending notifications. */
    protected Container _noteContainer;

    /** The popup containing the note container (if currently visible). */
    protected UserInterfaceDialog _popupDialog;

    /** The warning window, if visible. */
    protected UserInterfaceDialog _warning;

    /** A record of the components associated with each notifications. */
    protected Map<Comparable<?>, Container> _containers = Maps.newLinkedHashMap();

    /** Whether we want to postpone notification pop-ups. */
    protected boolean _postponePopups = true;
}
