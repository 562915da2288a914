// Stand-in for the maker's vertical group layout, written from this project's callers (see
// GroupLayout).
package com.samskivert.swing;

import java.awt.Component;
import java.awt.Dimension;

public class VGroupLayout extends GroupLayout
{
    public VGroupLayout ()
    {
        this(NONE, STRETCH, DEFAULT_GAP, CENTER);
    }

    public VGroupLayout (int policy, int offAxisPolicy, int gap, int justification)
    {
        super(policy, offAxisPolicy, gap, justification);
    }

    protected int along (Dimension size)
    {
        return size.height;
    }

    protected int across (Dimension size)
    {
        return size.width;
    }

    protected Dimension make (int along, int across)
    {
        return new Dimension(across, along);
    }

    protected void place (Component comp, int alongPos, int acrossPos, int along, int across)
    {
        comp.setBounds(acrossPos, alongPos, across, along);
    }
}
