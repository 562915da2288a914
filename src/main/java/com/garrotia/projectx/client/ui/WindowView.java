package com.garrotia.projectx.client.ui;

import com.garrotia.crowd.client.PlaceView;
import com.garrotia.crowd.data.PlaceObject;
import com.garrotia.opengl.GlView;
import com.garrotia.opengl.gui.Window;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Manages a {@link Window}.
 */
public class WindowView
    implements GlView, PlaceView
{
    /**
     * Creates a new window view.
     */
    public WindowView (ProjectXContext ctx, Window window)
    {
        _ctx = ctx;
        _window = window;
    }

    /**
     * Returns a reference to the managed window.
     */
    public Window getWindow ()
    {
        return _window;
    }

    // from interface GlView
    public void wasAdded ()
    {
        // The window appears and disappears with the view; adding and removing it is tied to the
        // view's lifecycle.
        _ctx.getRoot().addWindow(_window);
    }

    // from interface GlView
    public void wasRemoved ()
    {
        _ctx.getRoot().removeWindow(_window);
    }

    // from interface GlView
    public void tick (float elapsed)
    {
        // nothing for now
    }

    // from interface GlView
    public void composite ()
    {
    }

    // from interface PlaceView
    public void willEnterPlace (PlaceObject plobj)
    {
        // Place entry and exit are passed on to the window's components through PlaceViewUtil.
        PlaceViewUtil.dispatchWillEnterPlace(_window, plobj);
    }

    // from interface PlaceView
    public void didLeavePlace (PlaceObject plobj)
    {
        PlaceViewUtil.dispatchDidLeavePlace(_window, plobj);
    }

    /** Our resolver/context. */
    protected ProjectXContext _ctx;

    /** The window we manage. */
    protected Window _window;
}
