package com.garrotia.opengl.gui;

import java.awt.image.BufferedImage;

import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.opengl.renderer.Texture2D;
import com.garrotia.whirled.zone.util.ZoneUtil;

// Stand-in for the GUI toolkit's Image under its short name, written from this project's
// callers: an image from a texture or a buffered image, of which callers read the size; it draws
// nothing. Callers hand Images where this name is asked for, so this one is the base and Image
// the name below it. The callers also reach the zone id helper under this name.
public class y
{
    public static int qualifyZoneId (byte zoneType, int zoneId)
    {
        return ZoneUtil.qualifyZoneId(zoneType, zoneId);
    }

    public y (Texture2D texture)
    {
        _texture = texture;
    }

    public y (BufferedImage image)
    {
        this(image.getWidth(), image.getHeight());
    }

    public y (int width, int height)
    {
        _width = width;
        _height = height;
    }

    /** Draws the image at the given place and size; nothing is drawn here. */
    public void render (Renderer renderer, int x, int y, int width, int height, float alpha)
    {
    }

    public void render (Renderer renderer, int x, int y, float alpha)
    {
        render(renderer, x, y, getWidth(), getHeight(), alpha);
    }

    public int getWidth ()
    {
        return _width;
    }

    public int getHeight ()
    {
        return _height;
    }

    private Texture2D _texture;
    private int _width, _height;
}
