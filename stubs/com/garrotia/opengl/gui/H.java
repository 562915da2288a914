package com.garrotia.opengl.gui;

import com.garrotia.opengl.gui.c.b_2;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's MenuItem under its short name, written from this project's
// callers.
public class H extends MenuItem
{
    public H (AlContext ctx, String text, b_2 icon, String action)
    {
        super(ctx, text, icon, action);
    }
}
