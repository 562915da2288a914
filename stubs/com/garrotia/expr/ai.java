// Stand-in for the engine's mutable long (short name), written from this project's callers.
package com.garrotia.expr;

public class ai
{
    public long value;

    public ai (long value) { this.value = value; }
    public ai () { }

    @Override
    public String toString () { return String.valueOf(value); }
}
