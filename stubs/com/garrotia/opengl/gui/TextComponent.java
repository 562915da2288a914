package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's TextComponent, written from this project's callers: a component
// that shows a text.
public class TextComponent extends q
{
    public TextComponent (AlContext ctx)
    {
        super(ctx);
    }

    public String getText ()
    {
        return _text;
    }

    public void setText (String text)
    {
        _text = (text == null) ? "" : text;
        invalidate();
    }

    private String _text = "";
}
