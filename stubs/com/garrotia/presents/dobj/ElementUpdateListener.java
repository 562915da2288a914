// Stand-in: hears of changes to one element of an array field, from this project's callers;
// some of them name its method onElementUpdated.
package com.garrotia.presents.dobj;

public interface ElementUpdateListener extends ChangeListener
{
    default void elementUpdated (ElementUpdatedEvent event)
    {
        onElementUpdated(event);
    }

    default void onElementUpdated (ElementUpdatedEvent event)
    {
    }
}
