package com.garrotia.opengl.gui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.layout.LayoutManager;
import com.garrotia.opengl.gui.util.Dimension;

// Stand-in for the GUI toolkit's Window, written from this project's callers: a top-level
// container that a root shows, with its layer, modality and cursor.
public class Window extends Container
    implements GuiHost
{
    public Window (AlContext ctx, LayoutManager layout)
    {
        super(ctx, layout);
    }

    public Root getRoot ()
    {
        return _root;
    }

    public void setRoot (Root root)
    {
        _root = root;
        if (root != null) {
            layoutWindow(root.getDisplayWidth(), root.getDisplayHeight());
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public <W extends Window> W getWindow ()
    {
        return (W)this;
    }

    public void dismiss ()
    {
        if (_root != null) {
            _root.removeWindow(this);
        }
    }

    /** Returns a listener that dismisses this window when an action is fired. */
    public com.garrotia.opengl.gui.event.ActionListener dismissListener ()
    {
        return new com.garrotia.opengl.gui.event.ActionListener() {
            public void actionPerformed (com.garrotia.opengl.gui.event.ActionEvent event) {
                dismiss();
            }
        };
    }

    public boolean isModal ()
    {
        return _modal;
    }

    public void setModal (boolean modal)
    {
        _modal = modal;
    }

    public int getLayer ()
    {
        return _layer;
    }

    public void setLayer (int layer)
    {
        _layer = layer;
    }

    /** Sizes the window to its preferred size. */
    public void pack ()
    {
        pack(-1, -1);
    }

    /** Sizes the window to its preferred size for the given width and height hints. */
    public void pack (int whint, int hhint)
    {
        Dimension size = getPreferredSize(whint, hhint);
        setSize(size.width, size.height);
    }

    /** Places the window for a display of the given size. */
    protected void layoutWindow (int width, int height)
    {
    }

    /** Whether a modal window shades the windows behind it. */
    public boolean shouldShadeBehind ()
    {
        return _modal;
    }

    public void center ()
    {
        if (_root != null) {
            setLocation((_root.getDisplayWidth() - getWidth()) / 2,
                (_root.getDisplayHeight() - getHeight()) / 2);
        }
    }

    /** Centres the window across the display with its top edge at the display's top (y is up). */
    public void topCenter ()
    {
        if (_root != null) {
            setLocation((_root.getDisplayWidth() - getWidth()) / 2,
                _root.getDisplayHeight() - getHeight());
        }
    }

    protected Root _root;
    private boolean _modal;
    private int _layer;
}
