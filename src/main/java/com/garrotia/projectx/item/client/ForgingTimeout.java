/*
 * Interval that, on expiry, marks its ForgingWindow as timed out and asks it to show the result,
 * which appears only if the server has already responded.
 */
package com.garrotia.projectx.item.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

final class ForgingTimeout extends Interval
{
    private ForgingWindow forgingWindow;

    ForgingTimeout (ForgingWindow forgingWindow, RunQueue runQueue) {
        super(runQueue);
        this.forgingWindow = forgingWindow;
    }

    @Override
    public final void expired () {
        forgingWindow.timedOut = true;
        forgingWindow.showResult();
    }
}
