package com.garrotia.projectx.client;

import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.aj;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.layout.VGroupLayout;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.c_2;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Displays server queue position information.
 */
public final class QueuePanel extends aj
    implements com.garrotia.opengl.gui.event.ActionListener, c_2, ProjectXCodes
{
    /**
     * Constructs a new queue panel with the specified context.
     */
    public QueuePanel (ProjectXContext ctx)
    {
        super(ctx, new VGroupLayout());
        _ctx = ctx;
        _msgs = ctx.getMessageManager().dI("projectx");

        // load the interface from configuration
        ay iface = new ay(ctx, "ui/logon/queue/interface.dat");
        add(iface);

        // get references to our components
        _position = (Label)iface.getComponent("position");

        _logoff = (e_2)iface.getComponent("logoff");
        _logoff.addListener(this);
        _quit = (e_2)iface.getComponent("quit");
        _quit.addListener(this);
    }

    // documentation inherited from interface
    public void a (AttributeChangedEvent event)
    {
        if (event.getName().equals("queuePosition")) {
            updatePosition();
        }
    }

    // documentation inherited from interface
    public void actionPerformed (ActionEvent event)
    {
        Object source = event.getSource();
        if (source == _logoff) {
            _ctx.getClient().D(true);

        } else if (source == _quit) {
            _ctx.xb().shutdown();
        }
    }

    @Override // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // listen for updates
        _ctx.uk().addListener(this);
        updatePosition();
    }

    @Override // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        // The listener is removed here to balance its registration in wasAdded.
        _ctx.uk().removeListener(this);
    }

    /**
     * Updates the queue position label.
     */
    private void updatePosition ()
    {
        // get the queue position and update the position label
        int position = _ctx.uk().queuePosition;
        // Position zero means the queue is finished, so the next step runs and the label is left
        // alone.
        if (position == 0) {
            _ctx.xb().wS();
            return;
        }
        // Integer.MAX_VALUE shows an empty label instead of a number.
        _position.setText((position == Integer.MAX_VALUE) ? "" : _msgs.g(
            "m.queue_position", String.valueOf(position)));
    }

    /** The context in effect. */
    private ProjectXContext _ctx;

    /** The translation message bundle. */
    private MessageBundle _msgs;

    /** The label that displays our position in the queue. */
    private Label _position;

    /** The log off button. */
    private e_2 _logoff;

    /** The quit button. */
    private e_2 _quit;
}
