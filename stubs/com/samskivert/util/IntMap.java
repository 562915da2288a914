// Stand-in for the maker's int-keyed map type, written from this project's callers.
package com.samskivert.util;

import java.util.Map;
import java.util.Set;

public interface IntMap<V> extends Map<Integer, V>
{
    interface IntEntry<V> extends Map.Entry<Integer, V>
    {
        int getIntKey ();
    }

    Set<IntEntry<V>> intEntrySet ();

    /** A copy of the keys. */
    ArrayIntSet intKeySet ();
}
