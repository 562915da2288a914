// Stand-in for the maker's key/value pair, written from this project's callers: ordered by key.
package com.samskivert.util;

public class KeyValue<K extends Comparable<? super K>, V>
    implements Comparable<KeyValue<K, V>>
{
    public K key;
    public V value;

    public KeyValue (K key, V value)
    {
        this.key = key;
        this.value = value;
    }

    public int compareTo (KeyValue<K, V> other)
    {
        return key.compareTo(other.key);
    }

    @Override public boolean equals (Object other)
    {
        return other instanceof KeyValue<?, ?> && ObjectUtil.equals(key, ((KeyValue<?, ?>)other).key);
    }

    @Override public int hashCode ()
    {
        return key == null ? 0 : key.hashCode();
    }

    @Override public String toString ()
    {
        return key + "=" + value;
    }
}
