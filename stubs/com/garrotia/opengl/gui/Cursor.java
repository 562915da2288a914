package com.garrotia.opengl.gui;

import java.awt.image.BufferedImage;

// Stand-in for the GUI toolkit's Cursor, written from this project's callers: a mouse cursor
// image with its hot spot.
public class Cursor
{
    public Cursor (BufferedImage image, int hotX, int hotY)
    {
        _image = image;
        _hotX = hotX;
        _hotY = hotY;
    }

    private BufferedImage _image;
    private int _hotX, _hotY;
}
