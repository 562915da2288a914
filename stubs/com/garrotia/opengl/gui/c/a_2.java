package com.garrotia.opengl.gui.c;

// Stand-in for the GUI toolkit's blank icon (short name), written from this project's callers:
// an empty icon of a given size.
public class a_2 extends com.garrotia.opengl.gui.icon.IconImage
{
    public a_2 (int width, int height)
    {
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
