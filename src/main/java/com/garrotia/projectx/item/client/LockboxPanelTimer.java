package com.garrotia.projectx.item.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

/**
 * Timer that finishes the lockbox display once the opening animation has played.
 */
final class LockboxPanelTimer extends Interval
{
    LockboxPanelTimer (LockboxPanel panel, RunQueue runQueue)
    {
        super(runQueue);
        _panel = panel;
    }

    @Override // documentation inherited
    public void expired ()
    {
        // A recorded sprite wins over failure. Failure is shown only when a status key is set, and
        // with neither, expiring does nothing.
        if (_panel._sprite != null) {
            _panel.showSuccess();
        } else if (_panel._statusKey != null) {
            _panel.showFailure();
        }
    }

    private LockboxPanel _panel;
}
