package com.garrotia.opengl.gui.layout;

// Stand-in for the GUI toolkit's vertical GroupLayout, written from this project's callers.
public class VGroupLayout extends GroupLayout
{
    public VGroupLayout ()
    {
        super(false);
    }
}
