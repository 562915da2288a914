package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.layout.GroupLayout;

// Stand-in for the GUI toolkit's DecoratedWindow, written from this project's callers: a window
// with a title.
public class DecoratedWindow extends aE
{
    public DecoratedWindow (AlContext ctx, String title)
    {
        super(ctx, GroupLayout.makeVert(GroupLayout.STRETCH, GroupLayout.TOP, GroupLayout.STRETCH));
        _title = title;
    }

    public String getTitle ()
    {
        return _title;
    }

    private String _title;
}
