// Stand-in for the engine's ActorDelta, written from this project's callers: the change to an
// actor between two states; it carries the newer state whole.
package com.garrotia.tudey.dobj;

import com.garrotia.io.Streamable;
import com.garrotia.tudey.data.actor.Actor;

public class ActorDelta implements Streamable
{
    public ActorDelta (Actor original, Actor revised)
    {
        _id = revised.getId();
        _revised = (Actor)revised.copy(null);
    }

    public int getId () { return _id; }

    /** Applies the delta to the original state, returning the revised state. */
    public Object apply (Actor original)
    {
        // This stub ignores the original and returns a copy of the whole revised state; the
        // engine's delta holds only the fields that differ and applies them to the original.
        return _revised.copy(null);
    }

    protected int _id;
    protected Actor _revised;
}
