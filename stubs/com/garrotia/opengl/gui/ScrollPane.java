package com.garrotia.opengl.gui;

import com.garrotia.opengl.gui.layout.BorderLayout;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ScrollPane, written from this project's callers: a child with
// scroll bars whose models hold the scroll position.
public class ScrollPane extends Container
{
    public ScrollPane (AlContext ctx, Component child)
    {
        this(ctx, child, true, false);
    }

    public ScrollPane (AlContext ctx, Component child, boolean vert, boolean horiz)
    {
        super(ctx, new BorderLayout());
        _child = child;
        add(child, BorderLayout.CENTER);
        if (vert) {
            add(_vbar = new Q(ctx, 1, new BoundedRangeModel(0, 0, 1, 1)), BorderLayout.EAST);
        }
        if (horiz) {
            add(_hbar = new Q(ctx, 0, new BoundedRangeModel(0, 0, 1, 1)), BorderLayout.SOUTH);
        }
    }

    public Q getVerticalScrollBar ()
    {
        return _vbar;
    }

    public void setShowScrollbarAlways (boolean always)
    {
        _showAlways = always;
    }

    @Override
    public void scrollRectToVisible (int x, int y, int width, int height)
    {
        if (_vbar != null) {
            BoundedRangeModel model = _vbar.getModel();
            if (y < model.getValue()) {
                model.setValue(y);
            } else if (y + height > model.getValue() + model.getExtent()) {
                model.setValue(y + height - model.getExtent());
            }
        }
    }

    private Component _child;
    protected Q _vbar, _hbar;
    private boolean _showAlways;
}
