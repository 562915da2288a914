// Stand-in: hears every event delivered to a distributed object, from this project's callers.
package com.garrotia.presents.dobj;

public interface EventListener extends ChangeListener
{
    void eventReceived (DEvent event);
}
