package com.garrotia.opengl.gui.icon;

import com.garrotia.opengl.gui.y;

// Stand-in for the GUI toolkit's ScaledImageIcon, written from this project's callers: an image
// icon shown at a given size.
public class ScaledImageIcon extends ImageIcon
{
    public ScaledImageIcon (y image, int width, int height)
    {
        super(image);
        _width = width;
        _height = height;
    }

    @Override
    public int getWidth ()
    {
        return _width;
    }

    @Override
    public int getHeight ()
    {
        return _height;
    }

    private int _width, _height;
}
