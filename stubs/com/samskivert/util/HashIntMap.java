// Stand-in for the maker's hashed int-keyed map, written from this project's callers.
package com.samskivert.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class HashIntMap<V> extends HashMap<Integer, V>
    implements IntMap<V>
{
    public ArrayIntSet intKeySet ()
    {
        ArrayIntSet keys = new ArrayIntSet();
        keys.addAll(keySet());
        return keys;
    }

    public Set<IntEntry<V>> intEntrySet ()
    {
        Set<IntEntry<V>> entries = new LinkedHashSet<IntEntry<V>>();
        for (final Map.Entry<Integer, V> entry : entrySet()) {
            entries.add(new IntEntry<V>() {
                public int getIntKey () {
                    return entry.getKey();
                }
                public Integer getKey () {
                    return entry.getKey();
                }
                public V getValue () {
                    return entry.getValue();
                }
                public V setValue (V value) {
                    return entry.setValue(value);
                }
            });
        }
        return entries;
    }
}
