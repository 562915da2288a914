package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.layout.LayoutManager;

// Stand-in for the GUI toolkit's Window under its short name, written from this project's
// callers.
public class aE extends Window
{
    public aE (AlContext ctx, LayoutManager layout)
    {
        super(ctx, layout);
    }
}
