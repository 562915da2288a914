package com.garrotia.opengl.gui.c;

import com.garrotia.opengl.gui.icon.Icon;

// Stand-in for the GUI toolkit's composite icon (short name), written from this project's
// callers: one icon with another laid over it, as large as both.
public class d extends b_2
{
    public d (Icon icon, Icon overlay)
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

    private Icon _icon, _overlay;
}
