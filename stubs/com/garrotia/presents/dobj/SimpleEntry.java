// Stand-in for a distributed set entry that is its own key holder.
package com.garrotia.presents.dobj;

public class SimpleEntry<T extends Comparable<?>> implements DSet.Entry
{
    public SimpleEntry (T key)
    {
        _key = key;
    }

    public T getKey ()
    {
        return _key;
    }

    protected T _key;
}
