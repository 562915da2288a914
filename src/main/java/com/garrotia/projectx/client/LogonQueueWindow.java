package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Button;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.StretchWindow;
import com.garrotia.opengl.gui.UserInterface;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.layout.VGroupLayout;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Displays the position of the user in the logon queue.
 */
public class LogonQueueWindow extends StretchWindow
    implements AttributeChangeListener, ActionListener, ProjectXCodes
{
    public LogonQueueWindow (ProjectXContext ctx)
    {
        super(ctx, new VGroupLayout());

        _ctx = ctx;
        _msgs = ctx.getMessageManager().getBundle("projectx");
        UserInterface iface = new UserInterface(ctx, "ui/logon/queue/interface.dat");
        add(iface);

        _position = (Label)iface.getComponent("position");
        _logoff = (Button)iface.getComponent("logoff");
        _logoff.addListener(this);
        _quit = (Button)iface.getComponent("quit");
        _quit.addListener(this);
    }

    // documentation inherited from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        // Only queue position changes affect this window.
        if (event.getName().equals("queuePosition")) {
            updatePosition();
        }
    }

    // documentation inherited from interface ActionListener
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _logoff) {
            _ctx.getClient().logoff(true);
        } else if (source == _quit) {
            _ctx.getApp().shutdown();
        }
    }

    // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // The listener is registered only while the window is added and is removed in wasRemoved.
        _ctx.getPlayerObject().addListener(this);

        // show the current position once
        updatePosition();
    }

    // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        _ctx.getPlayerObject().removeListener(this);
    }

    /**
     * Updates or advances the position shown to a new value.
     */
    protected void updatePosition ()
    {
        int position = _ctx.getPlayerObject().queuePosition;
        // A position of 0 means the player has left the queue. The app is told, and the label is
        // not updated.
        if (position == 0) {
            // we've been popped from the queue
            _ctx.getApp().releasedFromLogonQueue();
            return;
        }

        // a position of Integer.MAX_VALUE is shown as blank
        _position.setText((position == Integer.MAX_VALUE) ? "" : _msgs.get(
            "m.queue_position", String.valueOf(position)));
    }

    /** The application context. */
    protected ProjectXContext _ctx;

    /** Provides access to translatable interface resources. */
    protected MessageBundle _msgs;

    /** Displays our position in the queue. */
    protected Label _position;

    /** Allows us to break out of the queue. */
    protected Button _logoff;

    /** Allows us to quit the entire game while we're in the queue. */
    protected Button _quit;
}
