// Stand-in for a distributed object event, written from this project's callers: an event is
// applied to its target object on the manager's queue and then handed to each listener.
package com.garrotia.presents.dobj;

import com.garrotia.io.Streamable;

public abstract class DEvent implements Streamable
{
    public DEvent (int targetOid)
    {
        _toid = targetOid;
    }

    public int getTargetOid ()
    {
        return _toid;
    }

    /** The oid of the client object that caused the event, or -1 for the server. */
    public int getSourceOid ()
    {
        return _soid;
    }

    /** Applies the event to the object; returns false if listeners should not hear of it. */
    public abstract boolean applyToObject (DObject target)
        throws ObjectAccessException;

    /** Calls the listener if it is of the kind this event is for. */
    protected void notifyListener (Object listener)
    {
    }

    @Override
    public String toString ()
    {
        return getClass().getSimpleName() + "[toid=" + _toid + "]";
    }

    protected int _toid;
    protected int _soid = -1;
}
