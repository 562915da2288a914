package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's DisplayRoot, written from this project's callers: the root over
// the application's display. With no display read, poll() finds no input and composite()
// draws nothing.
public class DisplayRoot extends Root
{
    public DisplayRoot (AlContext ctx)
    {
        super(ctx);
    }

    public void poll ()
    {
    }

    public void composite ()
    {
    }
}
