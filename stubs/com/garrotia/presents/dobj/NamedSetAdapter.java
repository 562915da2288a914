// Stand-in: a set listener that hears only the events of one named set field.
package com.garrotia.presents.dobj;

public class NamedSetAdapter<T extends DSet.Entry> implements SetListener<T>
{
    public NamedSetAdapter (String name)
    {
        _name = name;
    }

    public void entryAdded (EntryAddedEvent<T> event)
    {
        if (_name.equals(event.getName())) {
            namedEntryAdded(event);
        }
    }

    public void entryUpdated (EntryUpdatedEvent<T> event)
    {
        if (_name.equals(event.getName())) {
            namedEntryUpdated(event);
        }
    }

    public void entryRemoved (EntryRemovedEvent<T> event)
    {
        if (_name.equals(event.getName())) {
            namedEntryRemoved(event);
        }
    }

    public void namedEntryAdded (EntryAddedEvent<T> event)
    {
        b(event);
    }

    /** The short name callers use for {@link #namedEntryAdded}. */
    public void b (EntryAddedEvent<T> event)
    {
    }

    public void namedEntryUpdated (EntryUpdatedEvent<T> event)
    {
        b(event);
    }

    /** The short name callers use for {@link #namedEntryUpdated}. */
    public void b (EntryUpdatedEvent<T> event)
    {
    }

    public void namedEntryRemoved (EntryRemovedEvent<T> event)
    {
        b(event);
    }

    /** The short name callers use for {@link #namedEntryRemoved}. */
    public void b (EntryRemovedEvent<T> event)
    {
    }

    protected String _name;
}
