package com.garrotia.opengl.gui.util;

// Stand-in for the GUI toolkit's Point, written from this project's callers.
public class Point
{
    public int x, y;

    public Point ()
    {
    }

    public Point (int x, int y)
    {
        this.x = x;
        this.y = y;
    }
}
