// Stand-in: hears of changes to the distributed sets of an object, from this project's callers;
// some of them name its methods onEntryAdded, onEntryUpdated and onEntryRemoved.
package com.garrotia.presents.dobj;

public interface SetListener<T extends DSet.Entry> extends ChangeListener
{
    default void entryAdded (EntryAddedEvent<T> event)
    {
        onEntryAdded(event);
    }

    default void entryUpdated (EntryUpdatedEvent<T> event)
    {
        onEntryUpdated(event);
    }

    default void entryRemoved (EntryRemovedEvent<T> event)
    {
        onEntryRemoved(event);
    }

    default void onEntryAdded (EntryAddedEvent<T> event)
    {
    }

    default void onEntryUpdated (EntryUpdatedEvent<T> event)
    {
    }

    default void onEntryRemoved (EntryRemovedEvent<T> event)
    {
    }
}
