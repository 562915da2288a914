// Short name callers use for a named set adapter (see NamedSetAdapter), whose b methods are
// the short names of namedEntryAdded, namedEntryUpdated and namedEntryRemoved.
package com.garrotia.presents.dobj;

public class l<T extends DSet.Entry> extends NamedSetAdapter<T>
{
    public l (String name)
    {
        super(name);
    }

    public void b (EntryAddedEvent<T> event)
    {
    }

    public void b (EntryUpdatedEvent<T> event)
    {
    }

    public void b (EntryRemovedEvent<T> event)
    {
    }

    @Override
    public void namedEntryAdded (EntryAddedEvent<T> event)
    {
        b(event);
    }

    @Override
    public void namedEntryUpdated (EntryUpdatedEvent<T> event)
    {
        b(event);
    }

    @Override
    public void namedEntryRemoved (EntryRemovedEvent<T> event)
    {
        b(event);
    }
}
