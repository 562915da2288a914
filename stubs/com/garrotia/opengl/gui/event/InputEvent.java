package com.garrotia.opengl.gui.event;

// Stand-in for the GUI toolkit's InputEvent, written from this project's callers: an event with
// the modifier keys held when it happened.
public class InputEvent extends Event
{
    public static final int SHIFT_DOWN_MASK = 1 << 0, CTRL_DOWN_MASK = 1 << 1,
        ALT_DOWN_MASK = 1 << 2;

    public InputEvent (Object source, long when, int modifiers)
    {
        super(source, when);
        _modifiers = modifiers;
    }

    public int getModifiers ()
    {
        return _modifiers;
    }

    private int _modifiers;
}
