package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Window;
import com.garrotia.opengl.gui.event.KeyEvent;
import com.garrotia.opengl.gui.event.KeyListener;

/**
 * Listens for the escape key and dismisses the supplied window when it
 * is pressed.
 */
public class EscapeDismisser
    implements KeyListener
{
    /**
     * Creates an escape dismisser for the supplied window.
     */
    public EscapeDismisser (Window window)
    {
        _window = window;
        // Registers itself on the window so escape is seen for the window's lifetime; there is no
        // removal.
        _window.addListener(this);
    }

    // documentation inherited from interface KeyListener
    public void keyPressed (KeyEvent event)
    {
        // key code 1 is the escape key
        if (event.getKeyCode() == 1 &&
            !event.isConsumed() && !event.isRepeat()) {
            // Consumed before dismissing so other listeners do not act on the same press.
            event.consume();
            dismiss();
        }
    }

    // documentation inherited from interface KeyListener
    public void keyReleased (KeyEvent event)
    {
    }

    /**
     * Called when escape has been pressed and this window should be
     * removed from the interface forest.
     */
    protected void dismiss ()
    {
        _window.dismiss();
    }

    /** The window that will be dismissed on escape. */
    protected Window _window;
}
