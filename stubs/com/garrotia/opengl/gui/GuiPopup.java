package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's GuiPopup, written from this project's callers, which use it as
// an editable text field.
public class GuiPopup extends TextField
{
    public GuiPopup (AlContext ctx)
    {
        super(ctx);
    }
}
