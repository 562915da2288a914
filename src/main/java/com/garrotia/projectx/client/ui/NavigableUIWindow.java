package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.UserInterfaceWindow;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Provides a window backed by a user interface interface that makes use
 * of a UINavigator interface to allow the user to navigate between the
 * (possibly multiple) widgets in the window using the keyboard or mouse.
 */
public class NavigableUIWindow extends UserInterfaceWindow
{
    /**
     * Creates the window with the supplied parameters.
     */
    public NavigableUIWindow (
        ProjectXContext ctx, boolean stretch, String name)
    {
        super(ctx, stretch, name);
    }

    /**
     * Called when the window is added to the hierarchy of a root, thus
     * activating the UI navigator.
     */
    protected void startUINavigation ()
    {
        // defensively end any previous navigation
        endUINavigation();

        // create a new navigator
        _navigator = new UINavigator(this);
    }

    /**
     * Called when the window is about to be removed from the root, thus
     * deactivating the UI navigator.
     */
    protected void endUINavigation ()
    {
        // Safe to call repeatedly; the null check makes a second call a no-op.
        if (_navigator != null) {
            _navigator.shutdown();
            _navigator = null;
        }
    }

    // documentation inherited
    protected void wasAdded ()
    {
        super.wasAdded();

        // start up the navigator
        startUINavigation();
    }

    // documentation inherited
    protected void wasRemoved ()
    {
        // unhook ourselves are the first sign of window removage
        endUINavigation();
        super.wasRemoved();
    }

    /** Used to navigate between widgets. */
    protected UINavigator _navigator;
}
