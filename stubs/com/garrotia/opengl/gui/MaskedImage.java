package com.garrotia.opengl.gui;

// Stand-in for the GUI toolkit's MaskedImage, written from this project's callers: an image cut
// to the shape of a mask, of the image's size.
public class MaskedImage extends Image
{
    public MaskedImage (y image, y mask)
    {
        super(image.getWidth(), image.getHeight());
        _mask = mask;
    }

    private y _mask;
}
