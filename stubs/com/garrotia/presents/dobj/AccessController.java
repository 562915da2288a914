// Stand-in for a distributed object's access controller, written from this project's callers.
package com.garrotia.presents.dobj;

public interface AccessController
{
    boolean allowSubscribe (DObject object, Subscriber<?> subscriber);

    boolean allowDispatch (DObject object, DEvent event);
}
