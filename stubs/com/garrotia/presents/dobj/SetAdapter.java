// Stand-in: a set listener that ignores what it isn't told to handle.
package com.garrotia.presents.dobj;

public class SetAdapter<T extends DSet.Entry> implements SetListener<T>
{
    public void entryAdded (EntryAddedEvent<T> event)
    {
    }

    public void entryUpdated (EntryUpdatedEvent<T> event)
    {
    }

    public void entryRemoved (EntryRemovedEvent<T> event)
    {
    }
}
