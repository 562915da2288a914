package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.event.ActionListener;

// Stand-in for the GUI toolkit's ActionButton, written from this project's callers: a button
// made with its listener and action.
public class ActionButton extends Button
{
    public ActionButton (AlContext ctx, String text, ActionListener listener, String action)
    {
        super(ctx, text, listener, action);
    }
}
