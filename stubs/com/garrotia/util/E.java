// Short name, used by this project's callers, for a map that makes a value for a missing key:
// a(map, class) wraps the map, be(class) a new hash map; bc(key) returns the key's value, first
// putting a new instance of the value class for a key that has none.
package com.garrotia.util;

import java.util.HashMap;
import java.util.Map;

import com.google.common.collect.ForwardingMap;

public class E<K, V> extends ForwardingMap<K, V>
{
    public static <K, V> E<K, V> a (Map<K, V> delegate, Class<V> valueClass)
    {
        return new E<K, V>(delegate, valueClass);
    }

    public static <K, V> E<K, V> be (Class<V> valueClass)
    {
        return a(new HashMap<K, V>(), valueClass);
    }

    protected E (Map<K, V> delegate, Class<V> valueClass)
    {
        _delegate = delegate;
        _valueClass = valueClass;
    }

    public V bc (K key)
    {
        V value = get(key);
        if (value == null) {
            try {
                put(key, value = _valueClass.newInstance());
            } catch (InstantiationException | IllegalAccessException e) {
                throw new RuntimeException("Can't create a " + _valueClass.getName(), e);
            }
        }
        return value;
    }

    /** The plain name callers also use for {@link #bc}. */
    public V fetch (K key)
    {
        return bc(key);
    }

    @Override protected Map<K, V> delegate ()
    {
        return _delegate;
    }

    protected final Map<K, V> _delegate;
    protected final Class<V> _valueClass;
}
