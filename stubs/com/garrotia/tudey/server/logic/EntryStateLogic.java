// Stand-in for the engine's EntryStateLogic, written from this project's callers: the actor
// that carries the state of a scene entry to clients.
package com.garrotia.tudey.server.logic;

import com.garrotia.tudey.data.actor.EntryState;

public class EntryStateLogic extends ActorLogic
{
    /** Sets the entry whose state this holds. */
    public void setEntry (EntryLogic entry)
    {
        _entry = entry;
    }

    /** Sets the state and when it was entered. */
    public void setState (int state, int timestamp)
    {
        ((EntryState)_actor).setState(state, timestamp);
        wasUpdated();
    }

    protected EntryLogic _entry;
}
