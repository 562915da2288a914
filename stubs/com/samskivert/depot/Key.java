// Stand-in for the persistence library's record key, written from this project's callers: the
// record class and the values of its key columns, in key order.
package com.samskivert.depot;

import java.util.Arrays;

public class Key<T extends PersistentRecord>
{
    public Key (Class<T> type, Object[] values)
    {
        _type = type;
        _values = values;
    }

    public Class<T> getType ()
    {
        return _type;
    }

    public Object[] getValues ()
    {
        return _values;
    }

    @Override public int hashCode ()
    {
        return _type.hashCode() * 31 + Arrays.hashCode(_values);
    }

    @Override public boolean equals (Object other)
    {
        return other instanceof Key<?> && ((Key<?>)other)._type == _type &&
            Arrays.equals(((Key<?>)other)._values, _values);
    }

    @Override public String toString ()
    {
        return _type.getSimpleName() + Arrays.toString(_values);
    }

    protected final Class<T> _type;
    protected final Object[] _values;
}
