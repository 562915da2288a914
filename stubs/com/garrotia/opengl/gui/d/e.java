package com.garrotia.opengl.gui.d;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.layout.GroupLayout;

// Stand-in for the GUI toolkit's GroupLayout under its short name, written from this project's
// callers.
public class e extends GroupLayout
{
    public static Container makeHBox$559b6c9 (AlContext ctx, Justification justification, Component... children)
    {
        return makeHBox(ctx, justification, children);
    }

    public static Container makeVBox$559b6c9 (AlContext ctx, Justification justification, Component... children)
    {
        return makeVBox(ctx, justification, children);
    }
}
