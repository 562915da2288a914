package com.garrotia.projectx.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.config.ObjectiveConfig;
import com.garrotia.projectx.config.Persistence;

/**
 * The status of an objective of a quest that the player is on.
 */
public class Objective extends SimpleStreamableObject
    implements DSet.Entry
{
    /** The objective's configuration. */
    public ObjectiveConfig config;

    /** The type of persistence for this objective configuration. */
    public Persistence persistence;

    /**
     * Creates a new objective with the supplied data.
     */
    public Objective (int index, String name, ObjectiveConfig config, Persistence persistence)
    {
        // Autoboxed into the Integer field, which getKey returns directly.
        _index = index;
        _name = name;
        this.config = config;
        this.persistence = persistence;
    }

    /**
     * Creates an uninitialized objective (for unserialization).
     */
    public Objective ()
    {
    }

    /**
     * Retrieves the index of the objective.
     */
    public int getIndex ()
    {
        return _index;
    }

    /**
     * Retrieves the name of the objective.
     */
    public String getName ()
    {
        return _name;
    }

    // documentation inherited from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // Keyed by index, not by name, so distinct names with the same index collide.
        return _index;
    }

    /** The objective index. */
    protected Integer _index;

    /** The objective's name. */
    protected String _name;
}
