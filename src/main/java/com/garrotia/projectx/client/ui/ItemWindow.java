package com.garrotia.projectx.client.ui;

/**
 * Implemented by windows that show and act on items (such as the forge), so that a window
 * working with one can close it.
 */
public interface ItemWindow
{
    /**
     * Closes the window.
     */
    public void dismiss ();

    /**
     * Determines whether the window is showing.
     */
    public boolean isAdded ();
}
