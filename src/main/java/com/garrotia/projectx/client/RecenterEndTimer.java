package com.garrotia.projectx.client;

import com.samskivert.util.E;
import com.samskivert.util.al;

/**
 * Ends the scene controller's mouse recentering once the mouse has had time to move, and shows
 * the direction cursor again.
 */
final class RecenterEndTimer extends E
{
    RecenterEndTimer (SceneController ctrl, al runQueue)
    {
        super(runQueue);
        _ctrl = ctrl;
    }

    @Override // from Interval
    public void expired ()
    {
        // The flag is cleared before the cursor is updated, so the update sees recentering as
        // over.
        _ctrl.mouseRecentering = false;
        _ctrl.updateCursor();
    }

    private SceneController _ctrl;
}
