// Stand-in for the engine's SceneDeltaEvent, written from this project's callers: the changes
// to a scene's actors since the last acknowledged delta (short names as callers use them).
package com.garrotia.tudey.dobj;

import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.tudey.data.actor.Actor;

/**
 * Holds a scene's added actors, removed actor ids, actor deltas and timing values as given, with
 * getters under long and short names; applying it changes nothing on the target.
 */
public class SceneDeltaEvent extends DEvent
{
    public SceneDeltaEvent (int targetOid, int sceneOid, int acknowledge, int reference,
        int timestamp, int elapsed, int ping, Actor[] addedActors, int[] removedActorIds,
        ActorDelta[] actorDeltas)
    {
        super(targetOid);
        _sceneOid = sceneOid;
        _acknowledge = acknowledge;
        _reference = reference;
        _timestamp = timestamp;
        _elapsed = elapsed;
        _ping = ping;
        _addedActors = addedActors;
        _removedActorIds = removedActorIds;
        _actorDeltas = actorDeltas;
    }

    public int getSceneOid () { return _sceneOid; }
    public int getAcknowledge () { return _acknowledge; }
    public int getReference () { return _reference; }
    public int PF () { return getReference(); }
    public int getTimestamp () { return _timestamp; }
    public int Fy () { return getTimestamp(); }
    public int getElapsed () { return _elapsed; }
    public int PE () { return getElapsed(); }
    public int getPing () { return _ping; }
    public int PG () { return getPing(); }
    public Actor[] getAddedActors () { return _addedActors; }
    public Actor[] PH () { return getAddedActors(); }
    public ActorDelta[] getActorDeltas () { return _actorDeltas; }
    public ActorDelta[] PI () { return getActorDeltas(); }
    public int[] getRemovedActorIds () { return _removedActorIds; }
    public int[] PJ () { return getRemovedActorIds(); }

    /** The event changes no attribute; listeners receive it. */
    @Override
    public boolean applyToObject (DObject target)
    {
        return true;
    }

    protected int _sceneOid, _acknowledge, _reference, _timestamp, _elapsed, _ping;
    protected Actor[] _addedActors;
    protected int[] _removedActorIds;
    protected ActorDelta[] _actorDeltas;
}
