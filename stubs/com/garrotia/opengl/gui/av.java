package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ToggleButton under its short name, written from this project's callers.
public class av extends ToggleButton
{
    public av (AlContext ctx, String text)
    {
        super(ctx, text);
    }

    public av (AlContext ctx, String text, String action)
    {
        super(ctx, text, action);
    }
}
