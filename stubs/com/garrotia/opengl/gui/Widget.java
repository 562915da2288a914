package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's Widget, written from this project's callers, which use it for
// any component; the body is Component's.
public class Widget extends WidgetBase
{
    public Widget (com.garrotia.openal.util.AlContext ctx)
    {
        super(ctx);
    }
}
