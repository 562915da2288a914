package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ScrollPane under its short name, written from this project's
// callers.
public class X extends ScrollPane
{
    public X (AlContext ctx, Component child, boolean vert, boolean horiz)
    {
        super(ctx, child, vert, horiz);
    }
}
