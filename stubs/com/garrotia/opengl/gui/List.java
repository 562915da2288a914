package com.garrotia.opengl.gui;

import java.util.ArrayList;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's List, written from this project's callers: values of which one
// may be selected; a change of selection fires an ActionEvent to the listeners.
public class List extends Container
{
    public List (AlContext ctx)
    {
        super(ctx);
    }

    public void setValues (Object[] values)
    {
        _values.clear();
        for (Object value : values) {
            _values.add(value);
        }
        if (!_values.contains(_selected)) {
            setSelected(null);
        }
    }

    public void addValue (Object value)
    {
        _values.add(value);
    }

    public void removeValue (Object value)
    {
        _values.remove(value);
        if (value != null && value.equals(_selected)) {
            setSelected(null);
        }
    }

    public Object getSelected ()
    {
        return _selected;
    }

    public void setSelected (Object value)
    {
        _selected = value;
        dispatchEvent(new ActionEvent(this, System.currentTimeMillis(), 0, "select", value));
    }

    private java.util.List<Object> _values = new ArrayList<Object>();
    private Object _selected;
}
