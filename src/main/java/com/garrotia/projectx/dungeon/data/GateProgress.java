package com.garrotia.projectx.dungeon.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;

/**
 * Contains progress data for a single gate.
 */
public class GateProgress extends SimpleStreamableObject
    implements DSet.Entry
{
    /** The flags describing the state of the gate. */
    public int flags;

    /**
     * Creates a new gate progress entry.
     */
    public GateProgress (int gateId, int flags)
    {
        // The int is boxed into the Integer field that getKey returns.
        _gateId = gateId;
        this.flags = flags;
    }

    /**
     * No-arg constructor for deserialization.
     */
    public GateProgress ()
    {
    }

    /**
     * Returns the id of the associated gate.
     */
    public int getGateId ()
    {
        return _gateId;
    }

    // documentation inherited from interface DSet$Entry
    public Comparable<?> getKey ()
    {
        // The DSet key is the gate id, so there is one progress entry per gate.
        return _gateId;
    }

    /** The id of the associated gate. */
    protected Integer _gateId;
}
