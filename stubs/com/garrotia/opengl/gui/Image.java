package com.garrotia.opengl.gui;

import java.awt.image.BufferedImage;

import com.garrotia.opengl.renderer.Texture2D;

// Stand-in for the GUI toolkit's Image, written from this project's callers; the body is the
// short name's (y).
public class Image extends ZoneQualifier
{
    public Image (Texture2D texture)
    {
        super(texture);
    }

    public Image (BufferedImage image)
    {
        super(image);
    }

    public Image (int width, int height)
    {
        super(width, height);
    }
}
