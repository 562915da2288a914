// Stand-in: hears of the destruction of a distributed object, from this project's callers.
package com.garrotia.presents.dobj;

public interface ObjectDeathListener extends ChangeListener
{
    void objectDestroyed (ObjectDestroyedEvent event);
}
