package com.garrotia.opengl.gui;

import java.util.ArrayList;
import java.util.List;

import com.garrotia.media.image.ColorPository.ColorRecord;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ColorPicker, written from this project's callers: the colours
// of one colour class with one selected; selecting fires an ActionEvent to the listeners.
public class ColorPicker extends q
{
    public ColorPicker (AlContext ctx, String colorClass)
    {
        super(ctx);
        _colorClass = colorClass;
    }

    public String getColorClass ()
    {
        return _colorClass;
    }

    public void setColors (List<ColorRecord> colors)
    {
        _colors = new ArrayList<ColorRecord>(colors);
    }

    public ColorRecord getSelected ()
    {
        return _selected;
    }

    public int getSelectedIndex ()
    {
        return _colors.indexOf(_selected);
    }

    public void setSelectedIndex (int index)
    {
        setSelected(_colors.get(index));
    }

    public void setSelected (ColorRecord color)
    {
        _selected = color;
        dispatchEvent(new ActionEvent(this, System.currentTimeMillis(), 0, "colorSelected", color));
    }

    private String _colorClass;
    private List<ColorRecord> _colors = new ArrayList<ColorRecord>();
    private ColorRecord _selected;
}
