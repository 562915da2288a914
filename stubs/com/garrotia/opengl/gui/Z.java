package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's ScrollingList under its short name, written from this project's
// callers, which measure a cell under the short name computeHeight$3d6294ab.
public abstract class Z extends ScrollingList<Object, q>
{
    public Z (AlContext ctx)
    {
        super(ctx);
    }

    @Override
    protected void computeHeight (Entry<Object, q> entry, Container parent)
    {
        computeHeight$3d6294ab(entry, parent);
    }

    @SuppressWarnings("unchecked")
    protected void computeHeight$3d6294ab (com.garrotia.opengl.util.b_2 cell, Container parent)
    {
        super.computeHeight((Entry<Object, q>)cell, parent);
    }
}
