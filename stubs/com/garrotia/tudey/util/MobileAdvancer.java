// Stand-in for the engine's MobileAdvancer, written from this project's callers: moves a
// mobile actor while it is set moving.
package com.garrotia.tudey.util;

import com.garrotia.tudey.data.actor.Mobile;

public class MobileAdvancer extends ActorAdvancer
{
    public MobileAdvancer (Environment environment, Mobile mobile, int timestamp)
    {
        super(environment, mobile, timestamp);
        _mobile = mobile;
    }

    @Override
    protected void step (float elapsed, int timestamp)
    {
        substep(elapsed, timestamp);
    }

    protected void substep (float elapsed, int timestamp)
    {
        if (_mobile.isSet(Mobile.MOVING)) {
            _mobile.step(elapsed, timestamp);
        }
    }

    protected Mobile _mobile;
}
