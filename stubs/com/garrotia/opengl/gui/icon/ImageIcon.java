package com.garrotia.opengl.gui.icon;

import com.garrotia.opengl.gui.y;

// Stand-in for the GUI toolkit's ImageIcon, written from this project's callers: an icon showing
// an image at the image's size.
public class ImageIcon extends IconImage
{
    public ImageIcon (y image)
    {
        _image = image;
    }

    public y getImage ()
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

    private y _image;
}
