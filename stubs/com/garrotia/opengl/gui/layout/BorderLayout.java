package com.garrotia.opengl.gui.layout;

// Stand-in for the GUI toolkit's BorderLayout, written from this project's callers: children are
// added with one of the five positions.
public class BorderLayout extends LayoutManager
{
    public static final Integer NORTH = 0, SOUTH = 1, EAST = 2, WEST = 3, CENTER = 4;

    public BorderLayout ()
    {
        this(0, 0);
    }

    public BorderLayout (int hgap, int vgap)
    {
        _hgap = hgap;
        _vgap = vgap;
    }

    private int _hgap, _vgap;
}
