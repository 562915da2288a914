package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's ButtonGroup under its short name, written from this project's
// callers.
public class f extends ButtonGroup
{
    public f (ToggleButton... buttons)
    {
        super(buttons);
    }

    public f (boolean alwaysSelect, ToggleButton... buttons)
    {
        super(alwaysSelect, buttons);
    }
}
