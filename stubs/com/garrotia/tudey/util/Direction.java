// Stand-in for the engine's Direction, written from this project's callers: the compass
// directions on the tile grid.
package com.garrotia.tudey.util;

public enum Direction
{
    NORTH(0, 1), EAST(1, 0), SOUTH(0, -1), WEST(-1, 0);

    /** The four cardinal directions. */
    public static final Direction[] CARDINAL_VALUES = values();

    public int getX () { return _x; }
    public int getY () { return _y; }

    Direction (int x, int y)
    {
        _x = x;
        _y = y;
    }

    protected final int _x, _y;
}
