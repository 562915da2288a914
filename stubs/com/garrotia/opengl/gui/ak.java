package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's TabbedPane under its short name, written from this project's
// callers.
public class ak extends TabbedPane
{
    public ak (AlContext ctx)
    {
        super(ctx);
    }
}
