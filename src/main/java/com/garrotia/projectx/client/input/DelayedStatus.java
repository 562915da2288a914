/*
 * Interval run on the given queue that, when it expires, shows its stored message on the
 * ToggleItem with both flags false; ToggleItem uses it to report a too-short name after a delay.
 */
package com.garrotia.projectx.client.input;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

final class DelayedStatus extends Interval
{
    DelayedStatus(ToggleItem toggle, RunQueue runQueue, String message)
    {
        super(runQueue);
        owner = toggle;
        status = message;
    }

    @Override
    public void expired ()
    {
        owner.showStatus(status, false, false);
    }

    private String status;

    private ToggleItem owner;
}
