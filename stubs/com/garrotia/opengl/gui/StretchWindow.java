package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.layout.LayoutManager;

// Stand-in for the GUI toolkit's StretchWindow, written from this project's callers: a window
// that covers the whole display.
public class StretchWindow extends aE
{
    public StretchWindow (AlContext ctx, LayoutManager layout)
    {
        super(ctx, layout);
    }

    @Override
    public void setRoot (Root root)
    {
        super.setRoot(root);
        if (root != null) {
            setBounds(0, 0, root.getDisplayWidth(), root.getDisplayHeight());
        }
    }
}
