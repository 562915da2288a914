/*
 * Interval run on the given queue that, when it expires, asks the listener's ToggleItem to check
 * the availability of the name captured when it was scheduled.
 */
package com.garrotia.projectx.client.input;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;
import com.garrotia.util.Name;

final class AvailabilityCheck extends Interval
{
    AvailabilityCheck(NameTextListener toggle, RunQueue runQueue, Name name)
    {
        super(runQueue);
        owner = toggle;
        pendingName = name;
    }

    @Override
    public void expired ()
    {
        owner.toggle.checkAvailability(pendingName);
    }

    private Name pendingName;

    private NameTextListener owner;
}
