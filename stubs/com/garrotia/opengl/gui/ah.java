package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's StatusLabel under its short name, written from this project's callers.
public class ah extends StatusLabel
{
    public ah (AlContext ctx)
    {
        super(ctx);
    }
}
