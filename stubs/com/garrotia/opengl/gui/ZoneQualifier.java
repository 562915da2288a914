package com.garrotia.opengl.gui;

import java.awt.image.BufferedImage;

import com.garrotia.opengl.renderer.Texture2D;

// Stand-in for the GUI toolkit's Image under the second name its callers use; the body is y's.
public class ZoneQualifier extends y
{
    public ZoneQualifier (Texture2D texture)
    {
        super(texture);
    }

    public ZoneQualifier (BufferedImage image)
    {
        super(image);
    }

    public ZoneQualifier (int width, int height)
    {
        super(width, height);
    }
}
