// Stand-in for the event that removes an entry from a distributed set by key.
package com.garrotia.presents.dobj;

public class EntryRemovedEvent<T extends DSet.Entry> extends EntryEvent<T>
{
    public EntryRemovedEvent (int targetOid, String name, Comparable<?> key, DSet<T> set)
    {
        super(targetOid, name, set);
        _key = key;
    }

    @Override
    public Comparable<?> getKey ()
    {
        return _key;
    }

    /** The entry that was removed. */
    @Override
    public T getEntry ()
    {
        return _oldEntry;
    }

    @Override
    public boolean applyToObject (DObject target)
    {
        // Ignores target; the library removes from the target's set of that name.
        if (_set != null) {
            _oldEntry = _set.removeKey(_key);
            return _oldEntry != null;
        }
        return true;
    }

    @Override
    protected void notifyListener (Object listener)
    {
        if (listener instanceof SetListener<?>) {
            @SuppressWarnings("unchecked") SetListener<T> sl = (SetListener<T>)listener;
            sl.entryRemoved(this);
        }
    }

    protected Comparable<?> _key;
}
