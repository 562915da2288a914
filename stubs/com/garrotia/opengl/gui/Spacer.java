package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's Spacer, written from this project's callers: an empty component
// of a preferred size.
public class Spacer extends q
{
    public Spacer (AlContext ctx)
    {
        this(ctx, 0, 0);
    }

    public Spacer (AlContext ctx, int width, int height)
    {
        super(ctx);
        setPreferredSize(width, height);
    }
}
