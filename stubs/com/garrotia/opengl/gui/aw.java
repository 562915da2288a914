package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ComponentTooltip under its short name, written from this
// project's callers: what a component shows as its tooltip (a text, or a component made for it),
// in which window style and after how long. Callers hand ComponentTooltips where this name is
// asked for, so this one is the base and ComponentTooltip the name below it.
public class aw
{
    public String getText ()
    {
        return "";
    }

    public float getTimeout ()
    {
        return 1f;
    }

    public String getWindowStyle ()
    {
        return "Default/TooltipWindow";
    }

    public Component createComponent (AlContext ctx, String text)
    {
        return new Label(ctx, text);
    }
}
