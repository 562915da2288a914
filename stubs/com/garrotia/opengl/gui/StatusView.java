package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's StatusLabel under the second name, written from this project's callers.
public class StatusView extends StatusLabel
{
    public StatusView (AlContext ctx)
    {
        super(ctx);
    }
}
