package com.garrotia.projectx.dungeon.data;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;

/**
 * Base class for information about party members.
 */
public abstract class BasePartyMember extends SimpleStreamableObject
    implements DSet.Entry
{
    /**
     * Creates a new party member info object.
     */
    public BasePartyMember (int memberId)
    {
        // The int is boxed into the Integer field, so getKey returns a Comparable without boxing
        // again.
        _memberId = memberId;
    }

    /**
     * Blank constructor for unserialization.
     */
    public BasePartyMember ()
    {
    }

    /**
     * Returns the id of the referenced party member.
     */
    public int getMemberId ()
    {
        return _memberId;
    }

    // documentation inherited from interface DSet$Entry
    public Comparable<?> getKey ()
    {
        // The DSet key is the member id, so every subclass shares one key space per member.
        return _memberId;
    }

    /** The id of the referenced party member. */
    protected Integer _memberId;
}
