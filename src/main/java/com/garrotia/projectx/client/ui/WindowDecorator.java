package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Window;

/**
 * Gives a window the standard behaviour of the client's windows: escape dismisses it.
 */
public class WindowDecorator extends EscapeDismisser
{
    /**
     * Adds nothing to EscapeDismisser.
     */
    public WindowDecorator (Window window)
    {
        super(window);
    }
}
