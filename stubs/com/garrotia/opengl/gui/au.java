package com.garrotia.opengl.gui;

import org.lwjgl.input.Keyboard;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.input.KeyMap;

// Stand-in for the GUI toolkit's TextField under its short name, written from this project's
// callers: a one-line editable text. Callers hand TextFields where this name is asked for, so
// this one is the base and TextField the name below it.
public class au extends EditableTextComponent
{
    public au (AlContext ctx)
    {
        super(ctx);
    }

    public au (AlContext ctx, int maxLength)
    {
        super(ctx);
        setMaxLength(maxLength);
    }

    /** The text field's key mappings: up and down recall the previous and next command. */
    protected KeyMap _keymap = new KeyMap();
    private static final int PREVIOUS_COMMAND = 5, NEXT_COMMAND = 6;
    {
        _keymap.addMapping(0, Keyboard.KEY_UP, PREVIOUS_COMMAND);
        _keymap.addMapping(0, Keyboard.KEY_DOWN, NEXT_COMMAND);
    }
}
