/*
 * On expiry, clears the panel's pendingActionTimer and blanks the status label, reaching the panel
 * through the given ListingActionHandler.
 */
package com.garrotia.projectx.auction.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

/** Timer used to disable the UI for listing action effect. */
final class PendingActionTimer extends Interval
{
    PendingActionTimer (ListingActionHandler callback, RunQueue runQueue)
    {
        super(runQueue);
        this.callback = callback;
    }

    @Override
    public final void expired ()
    {
        // Must be cleared before updateUI, which enables buying only while this field is null.
        callback.panel.pendingActionTimer = null;
        callback.panel.updateUI();
        callback.panel.controller.statusLabel.setText("");
    }

    private ListingActionHandler callback;
}
