package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.event.ActionListener;

// Stand-in for the GUI toolkit's Button under its short name, written from this project's
// callers.
public class e_2 extends Button
{
    public e_2 (AlContext ctx, String text)
    {
        super(ctx, text);
    }

    public e_2 (AlContext ctx, String text, String action)
    {
        super(ctx, text, action);
    }

    public e_2 (AlContext ctx, String text, ActionListener listener, String action)
    {
        super(ctx, text, listener, action);
    }

    public e_2 (AlContext ctx, String text, ActionListener listener, String action, Object argument)
    {
        super(ctx, text, listener, action);
        setArgument(argument);
    }
}
