// Stand-in for the engine's EntryState, written from this project's callers: an actor holding
// the state of a scene entry (a number and when it was entered).
package com.garrotia.tudey.data.actor;

import com.garrotia.config.ConfigReference;
import com.garrotia.math.Vector2f;
import com.garrotia.tudey.config.ActorConfig;

public class EntryState extends Actor
{
    public EntryState (ConfigReference<ActorConfig> config, int id, int created,
        Vector2f translation, float rotation)
    {
        super(config, id, created, translation, rotation);
    }

    public EntryState ()
    {
    }

    public void setState (int state, int entered)
    {
        _state = state;
        _stateEntered = entered;
        setDirty(true);
    }

    public int getState () { return _state; }
    public int getStateEntered () { return _stateEntered; }

    protected int _state, _stateEntered;
}
