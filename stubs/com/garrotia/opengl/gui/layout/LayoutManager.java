package com.garrotia.opengl.gui.layout;

import java.util.HashMap;
import java.util.Map;

import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.util.Dimension;

// Stand-in for the GUI toolkit's LayoutManager, written from this project's callers: it keeps
// each child's constraints; with nothing drawn, it measures and places nothing.
public abstract class LayoutManager
{
    public void addLayoutComponent (Component comp, Object constraints)
    {
        if (constraints != null) {
            _constraints.put(comp, constraints);
        }
    }

    public void removeLayoutComponent (Component comp)
    {
        _constraints.remove(comp);
    }

    public Object getConstraints (Component comp)
    {
        return _constraints.get(comp);
    }

    public Dimension computePreferredSize (Container target, int whint, int hhint)
    {
        return new Dimension(Math.max(whint, 0), Math.max(hhint, 0));
    }

    public void layoutContainer (Container target)
    {
    }

    private Map<Component, Object> _constraints = new HashMap<Component, Object>();
}
