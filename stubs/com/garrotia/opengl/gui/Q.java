package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's scroll bar (short name), written from this project's callers: a
// component over a range model.
public class Q extends q
{
    public Q (AlContext ctx, int orientation, BoundedRangeModel model)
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
