// Stand-in for the maker's horizontal group layout, written from this project's callers (see
// GroupLayout).
package com.samskivert.swing;

import java.awt.Component;
import java.awt.Dimension;

public class HGroupLayout extends GroupLayout
{
    public HGroupLayout ()
    {
        this(NONE, NONE, DEFAULT_GAP, CENTER);
    }

    public HGroupLayout (int policy, int offAxisPolicy, int gap, int justification)
    {
        super(policy, offAxisPolicy, gap, justification);
    }

    protected int along (Dimension size)
    {
        return size.width;
    }

    protected int across (Dimension size)
    {
        return size.height;
    }

    protected Dimension make (int along, int across)
    {
        return new Dimension(along, across);
    }

    protected void place (Component comp, int alongPos, int acrossPos, int along, int across)
    {
        comp.setBounds(alongPos, acrossPos, along, across);
    }
}
