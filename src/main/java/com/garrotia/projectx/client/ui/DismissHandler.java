package com.garrotia.projectx.client.ui;

import com.garrotia.opengl.gui.Window;

/**
 * An {@link EscapeDismisser} whose dismissal its users may take over by overriding
 * {@link #dismiss}.
 */
public class DismissHandler extends EscapeDismisser
{
    public DismissHandler (Window window)
    {
        super(window);
    }

    @Override
    public void dismiss ()
    {
        // Only defers to EscapeDismisser; subclasses override this to change what dismissal does.
        super.dismiss();
    }
}
