package com.garrotia.opengl.gui.icon;

// Stand-in for the GUI toolkit's Icon, written from this project's callers: something of a size
// that a label shows; nothing is drawn.
public abstract class Icon
{
    public abstract int getWidth ();

    public abstract int getHeight ();
}
