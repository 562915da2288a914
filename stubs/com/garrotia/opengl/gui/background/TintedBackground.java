package com.garrotia.opengl.gui.background;

import com.garrotia.opengl.renderer.Color4f;

// Stand-in for the GUI toolkit's TintedBackground, written from this project's callers: a plain
// colour behind a component.
public class TintedBackground extends com.garrotia.opengl.gui.background.Background
{
    public TintedBackground (Color4f color)
    {
        _color = color;
    }

    public Color4f getColor ()
    {
        return _color;
    }

    private Color4f _color;
}
