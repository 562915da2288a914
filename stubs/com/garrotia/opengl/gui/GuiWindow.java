package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's GuiWindow, written from this project's callers: a user
// interface window under a second name.
public class GuiWindow extends aC
{
    public GuiWindow (AlContext ctx, boolean modal)
    {
        super(ctx, modal);
    }

    public GuiWindow (AlContext ctx, boolean modal, String path, Object... args)
    {
        super(ctx, modal, path, args);
    }
}
