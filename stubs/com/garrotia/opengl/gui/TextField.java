package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's TextField, written from this project's callers; the body is
// au's, the short name the callers also use.
public class TextField extends au
{
    public TextField (AlContext ctx)
    {
        super(ctx);
    }

    public TextField (AlContext ctx, int maxLength)
    {
        super(ctx, maxLength);
    }
}
