package com.garrotia.opengl.gui;

import com.garrotia.opengl.gui.layout.LayoutManager;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's Container under the name LayoutPanel that its callers use.
public class LayoutPanel extends Container
{
    public LayoutPanel (AlContext ctx, LayoutManager layout)
    {
        super(ctx, layout);
    }
}
