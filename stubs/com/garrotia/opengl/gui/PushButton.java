package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's PushButton, written from this project's callers.
public class PushButton extends Button
{
    public PushButton (AlContext ctx, String text)
    {
        super(ctx, text);
    }
}
