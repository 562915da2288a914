package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's WidgetBase, written from this project's callers, which use it
// for any component (a parent, a looked-up child); the body is Component's.
public class WidgetBase extends Component
{
    public WidgetBase (com.garrotia.openal.util.AlContext ctx)
    {
        super(ctx);
    }
}
