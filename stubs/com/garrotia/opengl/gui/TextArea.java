package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.renderer.Color4f;

// Stand-in for the GUI toolkit's TextArea, written from this project's callers: a multi-line
// editable text.
public class TextArea extends EditableTextComponent
{
    public TextArea (AlContext ctx)
    {
        super(ctx);
    }

    /** Adds the text as a line of its own; its colour and effect only style the drawing. */
    public void appendText (String text, Color4f color, int effect)
    {
        String old = getText();
        setText((old == null || old.isEmpty()) ? text : old + "\n" + text);
    }
}
