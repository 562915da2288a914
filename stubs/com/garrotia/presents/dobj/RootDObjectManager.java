// Stand-in for the server side object manager interface, written from this project's callers.
package com.garrotia.presents.dobj;

import com.samskivert.util.Interval;

public interface RootDObjectManager extends DObjectManager
{
    /** Registers an object, giving it an oid, and returns it. */
    <T extends DObject> T registerObject (T object);

    /** Creates an interval that runs its runnable on this manager's thread. */
    Interval newInterval (Runnable action);

    boolean isDispatchThread ();
}
