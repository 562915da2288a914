package com.garrotia.opengl.gui.config;

import com.garrotia.config.ParameterizedConfig;
import com.garrotia.opengl.gui.Cursor;
import com.garrotia.opengl.util.GlContext;

// Stand-in for the GUI toolkit's CursorConfig, written from this project's callers: a mouse
// cursor made from an image with its hot spot.
public class CursorConfig extends ParameterizedConfig
{
    public String image;
    public int hotSpotX, hotSpotY;

    public Cursor getCursor (GlContext ctx)
    {
        return new Cursor(new java.awt.image.BufferedImage(1, 1, java.awt.image.BufferedImage.TYPE_INT_ARGB), hotSpotX, hotSpotY);
    }

    public Cursor getCursor$1e825e0c (GlContext ctx)
    {
        return getCursor(ctx);
    }
}
