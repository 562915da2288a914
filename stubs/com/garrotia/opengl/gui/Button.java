package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.c.b_2;

// Stand-in for the GUI toolkit's Button, written from this project's callers: a label with an
// action and an argument that fires an ActionEvent to its listeners when clicked.
public class Button extends Label
{

    public Button (AlContext ctx)
    {
        this(ctx, "");
    }

    public Button (AlContext ctx, String text)
    {
        this(ctx, text, "");
    }

    public Button (AlContext ctx, String text, String action)
    {
        this(ctx, text, (ActionListener)null, action);
    }

    public Button (AlContext ctx, String text, ActionListener listener, String action)
    {
        super(ctx, text);
        _action = action;
        if (listener != null) {
            addListener(listener);
        }
    }

    public Button (AlContext ctx, String text, String action, Object argument)
    {
        this(ctx, text, (ActionListener)null, action);
        _argument = argument;
    }

    public Button (AlContext ctx, b_2 icon, ActionListener listener, String action)
    {
        this(ctx, "", listener, action);
        setIcon(icon);
    }

    public String getAction ()
    {
        return _action;
    }

    public void setAction (String action)
    {
        _action = action;
    }

    public Object getArgument ()
    {
        return _argument;
    }

    public void setArgument (Object argument)
    {
        _argument = argument;
    }

    /** Clicks the button as the user would: an enabled button fires its action. */
    public void doClick ()
    {
        if (isEnabled()) {
            fireAction(System.currentTimeMillis(), 0);
        }
    }

    /** A release of the first mouse button over the button clicks it. */
    @Override
    public boolean dispatchEvent (Event event)
    {
        if (event instanceof MouseEvent && ((MouseEvent)event).getType() == MouseEvent.MOUSE_RELEASED &&
                ((MouseEvent)event).getButton() == MouseEvent.BUTTON1) {
            doClick();
        }
        return super.dispatchEvent(event);
    }

    @Override
    protected int getStateCount ()
    {
        return 4;
    }

    protected void fireAction (long when, int modifiers)
    {
        dispatchEvent(new ActionEvent(this, when, modifiers, _action, _argument));
    }

    private String _action;
    private Object _argument;
}
