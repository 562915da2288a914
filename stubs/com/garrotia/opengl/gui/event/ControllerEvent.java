package com.garrotia.opengl.gui.event;

import org.lwjgl.input.Controller;

// Stand-in for the GUI toolkit's ControllerEvent, written from this project's callers: which
// game controller and which of its controls.
public class ControllerEvent extends InputEvent
{
    public ControllerEvent (Object source, long when, int modifiers, Controller controller,
                            int controlIndex)
    {
        super(source, when, modifiers);
        _controller = controller;
        _controlIndex = controlIndex;
    }

    public Controller getController ()
    {
        return _controller;
    }

    public int getControlIndex ()
    {
        return _controlIndex;
    }

    private Controller _controller;
    private int _controlIndex;
}
