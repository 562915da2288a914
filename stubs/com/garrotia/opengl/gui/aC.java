package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's UserInterfaceWindow under its short name, written from this
// project's callers.
public class aC extends UserInterfaceWindow
{
    public aC (AlContext ctx, boolean modal)
    {
        super(ctx, modal);
    }

    public aC (AlContext ctx, boolean modal, String path, Object... args)
    {
        super(ctx, modal, path, args);
    }
}
