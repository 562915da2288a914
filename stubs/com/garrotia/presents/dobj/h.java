// Short name callers use for an element update listener (see ElementUpdateListener).
package com.garrotia.presents.dobj;

public interface h extends ElementUpdateListener
{
    void a (ElementUpdatedEvent event);

    default void elementUpdated (ElementUpdatedEvent event)
    {
        a(event);
    }
}
