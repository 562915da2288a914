package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's TextArea under its short name, written from this project's
// callers.
public class at extends TextArea
{
    public at (AlContext ctx)
    {
        super(ctx);
    }
}
