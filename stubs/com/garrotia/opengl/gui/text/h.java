package com.garrotia.opengl.gui.text;

// Stand-in for the GUI toolkit's LengthLimitedDocument under its short name, written from this
// project's callers.
public class h extends LengthLimitedDocument
{
    public h (int maxLength)
    {
        super(maxLength);
    }
}
