package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ToggleButton, written from this project's callers: a button
// that keeps a selected state, flipped by a click before the action fires.
public class ToggleButton extends Button
{
    public ToggleButton (AlContext ctx, String text)
    {
        this(ctx, text, "");
    }

    public ToggleButton (AlContext ctx, String text, String action)
    {
        super(ctx, text, action);
    }

    public boolean isSelected ()
    {
        return _selected;
    }

    public void setSelected (boolean selected)
    {
        _selected = selected;
    }

    @Override
    public int getState ()
    {
        return super.getState() + (_selected ? 4 : 0);
    }

    @Override
    protected int getStateCount ()
    {
        return 8;
    }

    @Override
    public void doClick ()
    {
        if (isEnabled()) {
            _selected = !_selected;
            fireAction(System.currentTimeMillis(), 0);
        }
    }

    private boolean _selected;
}
