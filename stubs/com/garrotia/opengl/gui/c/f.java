package com.garrotia.opengl.gui.c;

import com.garrotia.opengl.gui.y;
import com.garrotia.opengl.gui.icon.ScaledImageIcon;

// Stand-in for the GUI toolkit's ScaledImageIcon under its short name, written from this
// project's callers.
public class f extends ScaledImageIcon
{
    public f (y image, int width, int height)
    {
        super(image, width, height);
    }
}
