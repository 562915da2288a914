package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's CheckBox under its short name, written from this project's callers.
public class k extends CheckBox
{
    public k (AlContext ctx, String text)
    {
        super(ctx, text);
    }
}
