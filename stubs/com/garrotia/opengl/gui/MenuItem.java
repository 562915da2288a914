package com.garrotia.opengl.gui;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.Event;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.opengl.gui.c.b_2;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's MenuItem, written from this project's callers: an entry of a
// popup menu with an action and an argument, which the menu fires when the entry is chosen.
public class MenuItem extends Label
{
    public MenuItem (AlContext ctx, String text, String action)
    {
        this(ctx, text, null, action, null);
    }

    public MenuItem (AlContext ctx, String text, b_2 icon, String action)
    {
        this(ctx, text, icon, action, null);
    }

    public MenuItem (AlContext ctx, String text, b_2 icon, String action, Object argument)
    {
        super(ctx, icon, text);
        _action = action;
        _argument = argument;
    }

    public String getAction ()
    {
        return _action;
    }

    public Object getArgument ()
    {
        return _argument;
    }

    /** A release of the first mouse button over the item chooses it in its menu. */
    @Override
    public boolean dispatchEvent (Event event)
    {
        if (event instanceof MouseEvent && ((MouseEvent)event).getType() == MouseEvent.MOUSE_RELEASED &&
                ((MouseEvent)event).getButton() == MouseEvent.BUTTON1 && getParent() instanceof PopupMenu) {
            ((PopupMenu)getParent()).itemSelected(this);
        }
        return super.dispatchEvent(event);
    }

    protected ActionEvent createActionEvent (Object source)
    {
        return new ActionEvent(source, System.currentTimeMillis(), 0, _action, _argument);
    }

    private String _action;
    private Object _argument;
}
