package com.garrotia.projectx.item.client;

import com.garrotia.opengl.gui.Component;

/**
 * Helpers for the way items are displayed.
 */
public class ItemDisplay
{
    /**
     * Shows an item's button as unavailable: it can be seen but not chosen.
     */
    public static void markUnavailable (Component button)
    {
        // Disabled rather than hidden, so the button stays visible.
        button.setEnabled(false);
    }
}
