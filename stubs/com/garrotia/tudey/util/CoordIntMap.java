// Stand-in for the engine's CoordIntMap, written from this project's callers: integer values
// by tile coordinates, with a value for coordinates never set (short names as callers use them).
package com.garrotia.tudey.util;

import java.io.Serializable;
import java.util.HashMap;
import java.util.Map;

public class CoordIntMap implements Serializable
{
    public CoordIntMap (int granularity, int empty)
    {
        _empty = empty;
    }

    public CoordIntMap ()
    {
        this(3, 0);
    }

    public int get (int x, int y)
    {
        Integer value = _values.get(new Coord(x, y));
        return (value == null) ? _empty : value;
    }

    public int put (int x, int y, int value)
    {
        Integer ovalue = _values.put(new Coord(x, y), value);
        return (ovalue == null) ? _empty : ovalue;
    }

    public int k (int x, int y, int value) { return put(x, y, value); }

    protected int _empty;
    protected Map<Coord, Integer> _values = new HashMap<Coord, Integer>();
}
