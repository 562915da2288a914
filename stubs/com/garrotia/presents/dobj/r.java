// Short name callers use for a set listener (see SetListener).
package com.garrotia.presents.dobj;

public interface r<T extends DSet.Entry> extends SetListener<T>
{
    void a (EntryAddedEvent<T> event);

    void a (EntryUpdatedEvent<T> event);

    void a (EntryRemovedEvent<T> event);

    default void entryAdded (EntryAddedEvent<T> event)
    {
        a(event);
    }

    default void entryUpdated (EntryUpdatedEvent<T> event)
    {
        a(event);
    }

    default void entryRemoved (EntryRemovedEvent<T> event)
    {
        a(event);
    }
}
