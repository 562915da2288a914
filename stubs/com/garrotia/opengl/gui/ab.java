package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's Spacer under its short name, written from this project's
// callers.
public class ab extends Spacer
{
    public ab (AlContext ctx)
    {
        super(ctx);
    }

    public ab (AlContext ctx, int width, int height)
    {
        super(ctx, width, height);
    }
}
