// Stand-in for the engine's SceneDeltaEvent, written from this project's callers: the changes
// to a scene's actors since the last acknowledged delta (short names as callers use them).
package com.garrotia.tudey.dobj;

import com.garrotia.presents.dobj.DEvent;
import com.garrotia.presents.dobj.DObject;
import com.garrotia.tudey.data.actor.Actor;

public class SceneDeltaEvent extends DEvent
{
    public SceneDeltaEvent (int targetOid, int sceneOid, int acknowledge, int reference,
        int timestamp, Actor[] addedActors, int[] removedActorIds, ActorDelta[] actorDeltas)
    {
        super(targetOid);
        _sceneOid = sceneOid;
        _acknowledge = acknowledge;
        _reference = reference;
        _timestamp = timestamp;
        _addedActors = addedActors;
        _removedActorIds = removedActorIds;
        _actorDeltas = actorDeltas;
    }

    public int getSceneOid () { return _sceneOid; }
    public int getAcknowledge () { return _acknowledge; }
    public int getReference () { return _reference; }
    public int getTimestamp () { return _timestamp; }
    public Actor[] getAddedActors () { return _addedActors; }
    public int[] getRemovedActorIds () { return _removedActorIds; }
    public ActorDelta[] getActorDeltas () { return _actorDeltas; }

    @Override
    public boolean applyToObject (DObject target)
    {
        return true;
    }

    protected int _sceneOid, _acknowledge, _reference, _timestamp;
    protected Actor[] _addedActors;
    protected int[] _removedActorIds;
    protected ActorDelta[] _actorDeltas;
}
