package com.garrotia.opengl.gui.d;

import com.garrotia.opengl.gui.layout.GroupLayout;
import com.garrotia.opengl.gui.layout.LayoutManager;

// Stand-in for the GUI toolkit's table layout (short name), written from this project's callers:
// children in rows of a given number of columns, with gaps between rows and columns.
public class h extends LayoutManager
{
    public static final GroupLayout.Justification LEFT = GroupLayout.LEFT,
        CENTER = GroupLayout.CENTER, RIGHT = GroupLayout.RIGHT;

    public h (int columns, int rowGap, int columnGap)
    {
        _columns = columns;
        _rowGap = rowGap;
        _columnGap = columnGap;
    }

    public h setHorizontalAlignment (GroupLayout.Justification alignment)
    {
        _halign = alignment;
        return this;
    }

    private int _columns, _rowGap, _columnGap;
    private GroupLayout.Justification _halign = LEFT;
}
