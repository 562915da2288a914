// Short name for ControllerProvider used by this project's callers (fl = getController).
package com.samskivert.swing;

public interface f extends ControllerProvider
{
    Controller fl ();

    default Controller getController ()
    {
        return fl();
    }
}
