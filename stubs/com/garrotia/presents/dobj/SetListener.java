// Stand-in: hears of changes to the distributed sets of an object, from this project's callers.
package com.garrotia.presents.dobj;

public interface SetListener<T extends DSet.Entry> extends ChangeListener
{
    void entryAdded (EntryAddedEvent<T> event);

    void entryUpdated (EntryUpdatedEvent<T> event);

    void entryRemoved (EntryRemovedEvent<T> event);
}
