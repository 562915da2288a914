package com.garrotia.opengl.gui.c;



// Stand-in for the GUI toolkit's composite icon (short name), written from this project's
// callers: one icon with another laid over it, as large as both.
public class d extends com.garrotia.opengl.gui.icon.IconImage
{
    public d (b_2 icon, b_2 overlay)
    {
        _icon = icon;
        _overlay = overlay;
    }

    @Override
    public int getWidth ()
    {
        return Math.max(_icon.getWidth(), _overlay.getWidth());
    }

    @Override
    public int getHeight ()
    {
        return Math.max(_icon.getHeight(), _overlay.getHeight());
    }

    private b_2 _icon, _overlay;
}
