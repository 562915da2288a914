package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's SelectableButton, written from this project's callers: a toggle button.
public class SelectableButton extends ToggleButton
{
    public SelectableButton (AlContext ctx, String text)
    {
        super(ctx, text);
    }
}
