// Stand-in for the maker's int map factory, written from this project's callers.
package com.samskivert.util;

public class IntMaps
{
    public static <V> HashIntMap<V> newHashIntMap ()
    {
        return new HashIntMap<V>();
    }
}
