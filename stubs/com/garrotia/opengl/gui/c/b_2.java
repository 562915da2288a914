package com.garrotia.opengl.gui.c;

import com.garrotia.opengl.renderer.Renderer;

// Stand-in for the GUI toolkit's Icon under its short name, written from this project's callers:
// something of a size that a label shows; nothing is drawn. Callers hand Icons where this name
// is asked for, so this one is the base and Icon the name below it.
public abstract class b_2
{
    public abstract int getWidth ();

    public abstract int getHeight ();

    /** Draws the icon at the given place; nothing is drawn here. */
    public void render (Renderer renderer, int x, int y, float alpha)
    {
    }
}
