// Stand-in for the event that replaces an entry of a distributed set.
package com.garrotia.presents.dobj;

public class EntryUpdatedEvent<T extends DSet.Entry> extends EntryEvent<T>
{
    public EntryUpdatedEvent (int targetOid, String name, T entry, DSet<T> set)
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
        // Ignores target; the library updates the target's set of that name.
        if (_set != null) {
            _oldEntry = _set.update(_entry);
            return _oldEntry != null;
        }
        return true;
    }

    @Override
    protected void notifyListener (Object listener)
    {
        if (listener instanceof SetListener<?>) {
            @SuppressWarnings("unchecked") SetListener<T> sl = (SetListener<T>)listener;
            sl.entryUpdated(this);
        }
    }

    protected T _entry;
}
