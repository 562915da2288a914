package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's Toggle, written from this project's callers: a toggle button.
public class Toggle extends ToggleButton
{
    public Toggle (AlContext ctx, String text)
    {
        super(ctx, text);
    }
}
