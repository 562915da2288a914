package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ComponentTooltip, written from this project's callers: what a
// component shows as its tooltip (a text, or a component made for it), in which window style
// and after how long.
public class ComponentTooltip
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
