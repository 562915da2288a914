package com.garrotia.opengl.gui.e;

import com.garrotia.opengl.gui.util.Dimension;

// Stand-in for the GUI toolkit's Dimension under its short name, written from this project's
// callers.
public class c_2 extends Dimension
{
    public c_2 (int width, int height)
    {
        super(width, height);
    }
}
