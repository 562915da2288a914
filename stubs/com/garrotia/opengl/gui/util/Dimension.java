package com.garrotia.opengl.gui.util;

// Stand-in for the GUI toolkit's Dimension, written from this project's callers.
public class Dimension
{
    public int width, height;

    public Dimension ()
    {
    }

    public Dimension (int width, int height)
    {
        this.width = width;
        this.height = height;
    }
}
