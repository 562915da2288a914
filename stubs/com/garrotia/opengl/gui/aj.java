package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.layout.LayoutManager;

// Stand-in for the GUI toolkit's StretchWindow under its short name, written from this project's
// callers.
public class aj extends StretchWindow
{
    public aj (AlContext ctx, LayoutManager layout)
    {
        super(ctx, layout);
    }

    @Override
    public q getHitComponent (int mx, int my)
    {
        return (q)super.getHitComponent(mx, my);
    }
}
