package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's RadioButton, written from this project's callers: a toggle button.
public class RadioButton extends ToggleButton
{
    public RadioButton (AlContext ctx, String text)
    {
        super(ctx, text);
    }
}
