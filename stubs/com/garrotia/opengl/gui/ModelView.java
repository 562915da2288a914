package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ModelView, written from this project's callers: a renderable
// view that can be rendered once into an image of its size (blank here: nothing is drawn).
public class ModelView extends RenderableView
{
    public ModelView (AlContext ctx)
    {
        super(ctx);
    }

    public void setStatic (boolean isStatic)
    {
        _static = isStatic;
    }

    public void render ()
    {
        _image = new Image(getWidth(), getHeight());
    }

    public Image getImage ()
    {
        return _image;
    }

    private boolean _static;
    private Image _image;
}
