package com.garrotia.opengl.gui;

import java.awt.image.BufferedImage;

// Stand-in for the GUI toolkit's Cursor under its short name, written from this project's
// callers.
public class u extends Cursor
{
    public u (BufferedImage image, int hotX, int hotY)
    {
        super(image, hotX, hotY);
    }
}
