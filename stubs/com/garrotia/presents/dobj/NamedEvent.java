// Stand-in for an event about a named field of a distributed object.
package com.garrotia.presents.dobj;

public abstract class NamedEvent extends DEvent
{
    public NamedEvent (int targetOid, String name)
    {
        super(targetOid);
        _name = name;
    }

    public String getName ()
    {
        return _name;
    }

    @Override
    public String toString ()
    {
        return getClass().getSimpleName() + "[toid=" + _toid + ", name=" + _name + "]";
    }

    protected String _name;
}
