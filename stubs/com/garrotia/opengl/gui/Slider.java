package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's Slider, written from this project's callers: a component over a
// range model.
public class Slider extends q
{
    private static final int HORIZONTAL = 0, VERTICAL = 1;

    public Slider (AlContext ctx, int orientation, BoundedRangeModel model)
    {
        super(ctx);
        _orientation = orientation;
        _model = model;
    }

    public BoundedRangeModel getModel ()
    {
        return _model;
    }

    private int _orientation;
    private BoundedRangeModel _model;
}
