// Stand-in for the engine's MobileLogic, written from this project's callers: moves a mobile
// actor on each tick through its advancer.
package com.garrotia.tudey.server.logic;

import com.garrotia.tudey.server.TudeySceneManager;
import com.garrotia.tudey.util.ActorAdvancer;

public class MobileLogic extends ActorLogic
    implements TudeySceneManager.TickParticipant
{
    public boolean tick (int timestamp)
    {
        if (_advancer != null) {
            _advancer.advance(timestamp);
            updateShape();
            _scenemgr.triggerIntersectionSensors(timestamp, this);
        }
        return !isDestroyed();
    }

    @Override
    protected void didInit ()
    {
        super.didInit();
        _advancer = createAdvancer();
        _scenemgr.addTickParticipant(this);
    }

    @Override
    protected void wasDestroyed ()
    {
        super.wasDestroyed();
        _scenemgr.removeTickParticipant(this);
    }

    protected ActorAdvancer createAdvancer ()
    {
        return _actor.createAdvancer(this, _actor.getCreated());
    }

    protected ActorAdvancer _advancer;
}
