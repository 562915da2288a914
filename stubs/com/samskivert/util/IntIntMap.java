// Stand-in for the maker's int-to-int map, written from this project's callers: get() of an
// absent key is -1; increment() adds to a key's count, starting from zero.
package com.samskivert.util;

import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.Map;
import java.util.Set;

public class IntIntMap
{
    public interface IntIntEntry extends Map.Entry<Integer, Integer>
    {
        int getIntKey ();

        int getIntValue ();
    }

    public void put (int key, int value)
    {
        _map.put(key, value);
    }

    public int get (int key)
    {
        Integer value = _map.get(key);
        return value == null ? -1 : value;
    }

    public int increment (int key, int amount)
    {
        Integer value = _map.get(key);
        int nvalue = (value == null ? 0 : value) + amount;
        _map.put(key, nvalue);
        return nvalue;
    }

    public boolean containsKey (int key)
    {
        return _map.containsKey(key);
    }

    public int remove (int key)
    {
        Integer value = _map.remove(key);
        return value == null ? -1 : value;
    }

    public int size ()
    {
        return _map.size();
    }

    public int[] getKeys ()
    {
        return IntListUtil.unbox(_map.keySet());
    }

    public Set<IntIntEntry> entrySet ()
    {
        Set<IntIntEntry> entries = new LinkedHashSet<IntIntEntry>();
        for (final Map.Entry<Integer, Integer> entry : _map.entrySet()) {
            entries.add(new IntIntEntry() {
                public int getIntKey () {
                    return entry.getKey();
                }
                public int getIntValue () {
                    return entry.getValue();
                }
                public Integer getKey () {
                    return entry.getKey();
                }
                public Integer getValue () {
                    return entry.getValue();
                }
                public Integer setValue (Integer value) {
                    return entry.setValue(value);
                }
            });
        }
        return entries;
    }

    protected final HashMap<Integer, Integer> _map = new HashMap<Integer, Integer>();
}
