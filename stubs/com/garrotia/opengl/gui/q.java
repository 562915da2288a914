package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's component type under its short name, written from this
// project's callers; the body is Component's.
public class q extends Widget
{
    public q (com.garrotia.openal.util.AlContext ctx)
    {
        super(ctx);
    }
}
