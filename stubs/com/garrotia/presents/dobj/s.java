// Short name callers use for a subscriber (see Subscriber).
package com.garrotia.presents.dobj;

public interface s<T extends DObject> extends Subscriber<T>
{
    void a (T object);

    void a (int oid, ObjectAccessException cause);

    default void objectAvailable (T object)
    {
        a(object);
    }

    default void requestFailed (int oid, ObjectAccessException cause)
    {
        a(oid, cause);
    }
}
