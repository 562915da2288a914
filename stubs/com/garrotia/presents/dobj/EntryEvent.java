// Stand-in for an event on a distributed set field; the set changes when the event is applied
// on the manager's queue.
package com.garrotia.presents.dobj;

public abstract class EntryEvent<T extends DSet.Entry> extends NamedEvent
{
    public EntryEvent (int targetOid, String name, DSet<T> set)
    {
        super(targetOid, name);
        _set = set;
    }

    /** The entry added or updated, or the removed entry (null if none was found). */
    public abstract T getEntry ();

    /** The entry that was replaced or removed, if any. */
    public T getOldEntry ()
    {
        return _oldEntry;
    }

    public Comparable<?> getKey ()
    {
        T entry = getEntry();
        return (entry == null) ? null : entry.getKey();
    }

    protected transient DSet<T> _set;
    protected T _oldEntry;
}
