package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's BoundedRangeModel under its short name, written from this
// project's callers.
public class b_2 extends BoundedRangeModel
{
    public b_2 (int min, int value, int extent, int max)
    {
        super(min, value, extent, max);
    }
}
