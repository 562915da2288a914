package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's CheckBox, written from this project's callers: a toggle button.
public class CheckBox extends ToggleButton
{
    public CheckBox (AlContext ctx, String text)
    {
        super(ctx, text);
    }
}
