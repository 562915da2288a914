// Stand-in for the engine's Coord, written from this project's callers: integer tile
// coordinates.
package com.garrotia.tudey.util;

import java.io.Serializable;

public class Coord implements Serializable, Comparable<Coord>
{
    public int x, y;

    public Coord (int x, int y)
    {
        this.x = x;
        this.y = y;
    }

    public Coord (Coord other)
    {
        this(other.x, other.y);
    }

    public Coord ()
    {
    }

    public Coord set (int x, int y)
    {
        this.x = x;
        this.y = y;
        return this;
    }

    public int compareTo (Coord other)
    {
        return (x != other.x) ? Integer.compare(x, other.x) : Integer.compare(y, other.y);
    }

    @Override
    public boolean equals (Object other)
    {
        return other instanceof Coord && ((Coord)other).x == x && ((Coord)other).y == y;
    }

    @Override
    public int hashCode () { return x * 31 + y; }

    @Override
    public String toString () { return "(" + x + ", " + y + ")"; }
}
