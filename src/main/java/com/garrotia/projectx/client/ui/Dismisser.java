package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Window;

/**
 * An {@link EscapeDismisser}: dismisses its window when escape is pressed.
 */
public class Dismisser extends EscapeDismisser
{
    public Dismisser (Window window)
    {
        // Adds nothing to EscapeDismisser.
        super(window);
    }
}
