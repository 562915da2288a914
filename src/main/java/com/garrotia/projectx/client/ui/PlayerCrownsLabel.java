package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Label;
import com.garrotia.presents.dobj.AttributeChangeListener;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A label that displays the player's current crown balance.
 */
public class PlayerCrownsLabel extends Label
    implements AttributeChangeListener
{
    /**
     * Creates a new player crowns label.
     */
    public PlayerCrownsLabel (ProjectXContext ctx)
    {
        super(ctx, "");
        setHoverable(false);
    }

    // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // The player object is captured on add and released on remove so the listener lives only
        // while the label is shown.
        _plobj = ((ProjectXContext)_ctx).getPlayerObject();
        setText(String.valueOf(_plobj.crowns));
        _plobj.addListener(this);
    }

    // documentation inherited
    protected void wasRemoved ()
    {
        super.wasRemoved();

        _plobj.removeListener(this);
        _plobj = null;
    }

    // documentation inherited from interface AttributeChangeListener
    public void attributeChanged (AttributeChangedEvent event)
    {
        // Only crown changes matter; other attribute changes on the player object are ignored.
        if (event.getName().equals("crowns")) {
            setText(String.valueOf(event.getIntValue()));
        }
    }

    /** A reference to the player object. */
    protected PlayerObject _plobj;
}
