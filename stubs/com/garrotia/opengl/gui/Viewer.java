package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ModelView under the second name its callers use.
public class Viewer extends ModelView
{
    public Viewer (AlContext ctx)
    {
        super(ctx);
    }
}
