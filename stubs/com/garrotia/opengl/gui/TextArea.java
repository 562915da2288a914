package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's TextArea, written from this project's callers: a multi-line
// editable text.
public class TextArea extends EditableTextComponent
{
    public TextArea (AlContext ctx)
    {
        super(ctx);
    }
}
