package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's TextComponent under its short name, written from this project's
// callers.
public class as extends TextComponent
{
    public as (AlContext ctx)
    {
        super(ctx);
    }
}
