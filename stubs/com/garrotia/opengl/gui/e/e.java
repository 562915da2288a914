package com.garrotia.opengl.gui.e;

import com.garrotia.opengl.gui.util.Point;

// Stand-in for the GUI toolkit's Point under its short name, written from this project's
// callers, which add children at a point.
public class e extends Point
{
    public e (int x, int y)
    {
        super(x, y);
    }
}
