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

    /** Short name: takes input again once a key capture over the window has ended. */
    public void Ar ()
    {
        setEnabled(true);
    }

    /** Short name: stops taking input while a key is captured over the window. */
    public void As ()
    {
        setEnabled(false);
    }
}
