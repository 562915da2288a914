package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's FocusEvent, written from this project's callers.
public class FocusEvent extends Event
{
    public static final int FOCUS_GAINED = 0, FOCUS_LOST = 1;

    public FocusEvent (Object source, long when, int type)
    {
        super(source, when);
        _type = type;
    }

    public int getType ()
    {
        return _type;
    }

    private int _type;
}
