// Stand-in for the event that adds an entry to a distributed set.
package com.garrotia.presents.dobj;

public class EntryAddedEvent<T extends DSet.Entry> extends EntryEvent<T>
{
    public EntryAddedEvent (int targetOid, String name, T entry, DSet<T> set)
    {
        super(targetOid, name, set);
        _entry = entry;
    }

    @Override
    public T getEntry ()
    {
        return _entry;
    }

    @Override
    public boolean applyToObject (DObject target)
    {
        // Ignores target; the library adds to the target's set of that name.
        return _set == null || _set.add(_entry);
    }

    @Override
    protected void notifyListener (Object listener)
    {
        if (listener instanceof SetListener<?>) {
            @SuppressWarnings("unchecked") SetListener<T> sl = (SetListener<T>)listener;
            sl.entryAdded(this);
        }
    }

    protected T _entry;
}
