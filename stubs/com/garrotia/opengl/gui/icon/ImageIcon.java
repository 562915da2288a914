package com.garrotia.opengl.gui.icon;

import com.garrotia.opengl.gui.Image;

// Stand-in for the GUI toolkit's ImageIcon, written from this project's callers: an icon showing
// an image at the image's size.
public class ImageIcon extends com.garrotia.opengl.gui.c.b_2
{
    public ImageIcon (Image image)
    {
        _image = image;
    }

    public Image getImage ()
    {
        return _image;
    }

    @Override
    public int getWidth ()
    {
        return _image.getWidth();
    }

    @Override
    public int getHeight ()
    {
        return _image.getHeight();
    }

    private Image _image;
}
