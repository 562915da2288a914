package com.garrotia.opengl.gui.background;

// Stand-in for the GUI toolkit's Background, written from this project's callers: what is shown
// behind a component, with its minimum size; nothing is drawn.
public abstract class Background
{
    public int getMinimumWidth ()
    {
        return 0;
    }

    public int getMinimumHeight ()
    {
        return 0;
    }
}
