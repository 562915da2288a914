package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ValueField, written from this project's callers: a text field
// read back as a value.
public class ValueField extends TextField
{
    public ValueField (AlContext ctx)
    {
        super(ctx);
    }
}
