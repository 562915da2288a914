package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's MaskedImage under its short name, written from this project's
// callers.
public class G extends MaskedImage
{
    public G (y image, y mask)
    {
        super(image, mask);
    }
}
