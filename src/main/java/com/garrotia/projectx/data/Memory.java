package com.garrotia.projectx.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.config.Persistence;

/**
 * A memory on a player.
 */
public class Memory extends SimpleStreamableObject
    implements DSet.Entry
{
    /** The type of persistence for this memory. */
    public Persistence persistence;

    /**
     * Creates a new memory with the supplied data.
     */
    public Memory (String name, Persistence persistence)
    {
        // The name is also the DSet key, so two memories with the same name collide.
        _name = name;
        this.persistence = persistence;
    }

    /**
     * Creates an uninitialized memory (for unserialization).
     */
    public Memory ()
    {
    }

    /**
     * Returns the name of the memory.
     */
    public String getName ()
    {
        return _name;
    }

    // documentation inherited from interface DSet.Entry
    public Comparable<?> getKey ()
    {
        // Keyed by name.
        return _name;
    }

    /** The memory name. */
    protected String _name;
}
