package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ColorPicker under its short name, written from this project's
// callers.
public class l extends ColorPicker
{
    public l (AlContext ctx, String colorClass)
    {
        super(ctx, colorClass);
    }
}
