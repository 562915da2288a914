// Stand-in for the distributed object manager seen by the framework's callers: hands out
// objects by oid, queues events for delivery and destroys objects.
package com.garrotia.presents.dobj;

public interface DObjectManager
{
    /** Looks up a live object, or null. */
    DObject getObject (int oid);

    /** Queues an event for application and delivery. */
    void postEvent (DEvent event);

    /** Subscribes to the object with the given oid; the subscriber hears back later. */
    <T extends DObject> void subscribeToObject (int oid, Subscriber<T> target);

    <T extends DObject> void unsubscribeFromObject (int oid, Subscriber<T> target);

    void destroyObject (int oid);

    /** Runs a unit on the manager's thread. */
    void postRunnable (Runnable unit);
}
