// Short name callers use for a set adapter (see SetAdapter).
package com.garrotia.presents.dobj;

public class q<T extends DSet.Entry> implements r<T>
{
    public void a (EntryAddedEvent<T> event)
    {
    }

    public void a (EntryUpdatedEvent<T> event)
    {
    }

    public void a (EntryRemovedEvent<T> event)
    {
    }
}
