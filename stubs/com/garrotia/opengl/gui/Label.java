package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.c.b_2;

// Stand-in for the GUI toolkit's Label, written from this project's callers: a text and an icon.
public class Label extends TextComponent
{
    /** How a text too long for the label is fitted. */
    public enum Fit { WRAP, TRUNCATE, SCALE }

    public Label (AlContext ctx)
    {
        this(ctx, "");
    }

    public Label (AlContext ctx, String text)
    {
        this(ctx, (b_2)null, text);
    }

    public Label (AlContext ctx, b_2 icon)
    {
        this(ctx, icon, "");
    }

    public Label (AlContext ctx, b_2 icon, String text)
    {
        super(ctx);
        _icon = icon;
        setText(text);
    }

    public Label (AlContext ctx, String text, String styleConfig)
    {
        this(ctx, text);
        setStyleConfig(styleConfig);
    }

    public b_2 getIcon ()
    {
        return _icon;
    }

    public void setIcon (b_2 icon)
    {
        _icon = icon;
        invalidate();
    }

    public void setFit (Fit fit)
    {
        _fit = fit;
    }

    /** The context under the plain name this project's subclasses read. */
    protected com.garrotia.openal.a.a_2 _ctx = _ctx$2c98ba92;
    private b_2 _icon;
    private Fit _fit = Fit.WRAP;
}
