// Short name callers use for an event listener (see EventListener).
package com.garrotia.presents.dobj;

public interface i extends EventListener
{
    void b (DEvent event);

    default void eventReceived (DEvent event)
    {
        b(event);
    }
}
