// Stand-in for a subscriber to a distributed object, written from this project's callers.
package com.garrotia.presents.dobj;

public interface Subscriber<T extends DObject>
{
    void objectAvailable (T object);

    void requestFailed (int oid, ObjectAccessException cause);
}
