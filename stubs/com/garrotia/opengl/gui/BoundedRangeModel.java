package com.garrotia.opengl.gui;

import java.util.ArrayList;
import java.util.List;

import com.garrotia.opengl.gui.event.ChangeEvent;
import com.garrotia.opengl.gui.event.ChangeListener;

// Stand-in for the GUI toolkit's BoundedRangeModel, written from this project's callers: a value
// and extent kept within a minimum and maximum; a change fires a ChangeEvent to the listeners.
public class BoundedRangeModel
{
    public BoundedRangeModel (int min, int value, int extent, int max)
    {
        _min = min;
        _value = value;
        _extent = extent;
        _max = max;
    }

    public int getMinimum ()
    {
        return _min;
    }

    public int getMaximum ()
    {
        return _max;
    }

    public int getValue ()
    {
        return _value;
    }

    public int getExtent ()
    {
        return _extent;
    }

    /** The span of values the model covers. */
    public int getRange ()
    {
        return _max - _min;
    }

    public void setValue (int value)
    {
        setRange(_min, value, _extent, _max);
    }

    public void setMaximum (int max)
    {
        setRange(_min, _value, _extent, max);
    }

    /** Sets all four, keeping the value within the bounds; listeners hear of any change. */
    public boolean setRange (int min, int value, int extent, int max)
    {
        max = Math.max(max, min);
        extent = Math.max(0, Math.min(extent, max - min));
        value = Math.max(min, Math.min(value, max - extent));
        if (min == _min && value == _value && extent == _extent && max == _max) {
            return false;
        }
        _min = min;
        _value = value;
        _extent = extent;
        _max = max;
        ChangeEvent event = new ChangeEvent(this);
        for (ChangeListener listener : new ArrayList<ChangeListener>(_listeners)) {
            listener.stateChanged(event);
        }
        return true;
    }

    public void addChangeListener (ChangeListener listener)
    {
        _listeners.add(listener);
    }

    public void removeChangeListener (ChangeListener listener)
    {
        _listeners.remove(listener);
    }

    private int _min, _value, _extent, _max;
    private List<ChangeListener> _listeners = new ArrayList<ChangeListener>();
}
