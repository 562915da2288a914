package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's ActionEvent, written from this project's callers: the action
// name and argument of the component that fired it.
public class ActionEvent extends InputEvent
{
    public ActionEvent (Object source, long when, int modifiers, String action)
    {
        this(source, when, modifiers, action, null);
    }

    public ActionEvent (Object source, long when, int modifiers, String action, Object argument)
    {
        super(source, when, modifiers);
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

    @Override
    public void dispatch (EventListener listener)
    {
        if (listener instanceof ActionListener) {
            ((ActionListener)listener).actionPerformed(this);
        }
    }

    private String _action;
    private Object _argument;
}
