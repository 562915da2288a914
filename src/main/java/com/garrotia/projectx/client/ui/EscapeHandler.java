package com.garrotia.projectx.client.ui;

/**
 * Implemented by windows that handle the escape key themselves (see {@link InterfaceWindow}).
 */
public interface EscapeHandler
{
    /**
     * Called when escape is pressed in the window; returns whether the press was handled.
     */
    public boolean closeOnEscape ();
}
