/*
 * One-shot interval that clears the controller's highlight on the energy display once the flash
 * ends.
 */
package com.garrotia.projectx.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

final class FlashEndTimer extends Interval {
    FlashEndTimer(FlashTimer owner, RunQueue runQueue) {
        super(runQueue);
        this.owner = owner;
    }

    @Override // from Interval
    public void expired ()
    {
        // The flash timer schedules this only when a callback exists.
        owner.display.callback.clearHighlight(owner.display);
    }

    private FlashTimer owner;
}
