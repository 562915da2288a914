package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's InterfaceWindow, written from this project's callers: a modal
// user interface window made from a config path with its parameters.
public class InterfaceWindow extends aC
{
    public InterfaceWindow (AlContext ctx, String path, Object... args)
    {
        super(ctx, true, path, args);
    }
}
