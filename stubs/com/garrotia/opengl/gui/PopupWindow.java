package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.layout.LayoutManager;

// Stand-in for the GUI toolkit's PopupWindow, written from this project's callers: a window that
// pops up over the others, modal or not.
public class PopupWindow extends aE
{
    public PopupWindow (AlContext ctx, boolean modal)
    {
        this(ctx, null);
        setModal(modal);
    }

    public PopupWindow (AlContext ctx, LayoutManager layout)
    {
        super(ctx, layout);
    }
}
