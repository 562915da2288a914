package com.garrotia.opengl.gui.background;

import com.garrotia.opengl.gui.y;

// Stand-in for the GUI toolkit's ImageBackground, written from this project's callers: an image
// shown in one of the toolkit's modes (centered, stretched, tiled...), at least the image's size.
public class ImageBackground extends com.garrotia.opengl.gui.background.Background
{
    public ImageBackground (int mode, y image)
    {
        _mode = mode;
        _image = image;
    }

    public y getImage ()
    {
        return _image;
    }

    @Override
    public int getMinimumWidth ()
    {
        return (_image == null) ? 0 : _image.getWidth();
    }

    @Override
    public int getMinimumHeight ()
    {
        return (_image == null) ? 0 : _image.getHeight();
    }

    private int _mode;
    private y _image;
}
