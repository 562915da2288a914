package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's Slider under its short name, written from this project's
// callers.
public class aa extends Slider
{
    public aa (AlContext ctx, int orientation, b_2 model)
    {
        super(ctx, orientation, model);
    }
}
