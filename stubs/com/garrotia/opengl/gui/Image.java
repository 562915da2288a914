package com.garrotia.opengl.gui;

import java.awt.image.BufferedImage;

import com.garrotia.opengl.renderer.Renderer;
import com.garrotia.opengl.renderer.Texture2D;

// Stand-in for the GUI toolkit's Image, written from this project's callers: an image from a
// texture or a buffered image, of which callers read the size; it draws nothing.
public class Image
{
    public Image (Texture2D texture)
    {
        _texture = texture;
    }

    public Image (BufferedImage image)
    {
        _width = image.getWidth();
        _height = image.getHeight();
    }

    public Image (int width, int height)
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
