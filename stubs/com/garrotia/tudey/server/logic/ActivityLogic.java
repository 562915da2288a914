// Stand-in for the engine's ActivityLogic, written from this project's callers: the server
// side of an activity of an active actor.
package com.garrotia.tudey.server.logic;

import com.garrotia.tudey.server.TudeySceneManager;

public abstract class ActivityLogic extends Logic
{
    public void init (TudeySceneManager scenemgr, ActiveLogic source)
    {
        super.init(scenemgr);
        _source = source;
    }

    /** Starts the activity. */
    public void start (int timestamp)
    {
        _started = timestamp;
    }

    /** Ticks the running activity. */
    public void tick (int timestamp)
    {
    }

    @Override
    public void transfer (Logic source, java.util.Map<Object, Object> refs)
    {
        super.transfer(source, refs);
        _started = ((ActivityLogic)source)._started;
    }

    protected ActiveLogic _source;
    protected int _started;
}
