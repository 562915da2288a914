package com.garrotia.projectx.dungeon.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;

/**
 * An entry mapping a dungeon instance's actors to strings for the map display.
 */
public class ActorMapEntry extends SimpleStreamableObject
    implements DSet.Entry
{
    /**
     * Creates a new entry.
     */
    public ActorMapEntry (int actorId, String icon)
    {
        // The int is boxed into an Integer here, so getKey can hand it back as a Comparable
        // without a new box on each call.
        _actorId = actorId;
        _icon = icon;
    }

    /**
     * No-arg constructor for deserialization.
     */
    public ActorMapEntry ()
    {
    }

    /**
     * Returns the id of the associated actor.
     */
    public int getActorId ()
    {
        return _actorId;
    }

    /**
     * Returns the icon to use on the map display.
     */
    public String getIcon ()
    {
        return _icon;
    }

    // documentation inherited from interface DSet$Entry
    public Comparable<?> getKey ()
    {
        // The DSet key is the actor id, so a set holds at most one entry per actor.
        return _actorId;
    }

    /** The id of the associated actor. */
    protected Integer _actorId;

    /** The icon to use on the map display. */
    protected String _icon;
}
