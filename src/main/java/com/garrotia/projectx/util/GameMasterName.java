package com.garrotia.projectx.util;

import com.garrotia.util.Name;

/**
 * A name for a game master.
 */
public class GameMasterName extends Name
{
    /**
     * Creates a new game master name from the supplied name.
     */
    public GameMasterName (String name)
    {
        super(name);
    }

    @Override // from Name
    public String toString ()
    {
        return "GM " + _name;
    }
    
    /**
     * Equality and ordering use only normalized forms, so this equals any Name whose normal form
     * matches.
     */
    @Override
    protected Boolean overrideEquals (Name other)
    {
        return getNormal().equals(other.getNormal());
    }
    
    @Override
    protected Integer overrideCompareTo (Name other)
    {
        return getNormal().compareTo(other.getNormal());
    }
}
