package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ModelView under its short name, written from this project's
// callers.
public class L extends Viewer
{
    public L (AlContext ctx)
    {
        super(ctx);
    }
}
