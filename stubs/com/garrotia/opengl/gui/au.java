package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's TextField under its short name, written from this project's
// callers: a one-line editable text. Callers hand TextFields where this name is asked for, so
// this one is the base and TextField the name below it.
public class au extends EditableTextComponent
{
    public au (AlContext ctx)
    {
        super(ctx);
    }

    public au (AlContext ctx, int maxLength)
    {
        super(ctx);
        setMaxLength(maxLength);
    }
}
