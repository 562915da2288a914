// Stand-in: hears of changes to one element of an array field, from this project's callers.
package com.garrotia.presents.dobj;

public interface ElementUpdateListener extends ChangeListener
{
    void elementUpdated (ElementUpdatedEvent event);
}
