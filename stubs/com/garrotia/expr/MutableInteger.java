// Stand-in for the engine's MutableInteger, written from this project's callers.
package com.garrotia.expr;

public class MutableInteger
{
    public int value;

    public MutableInteger (int value) { this.value = value; }
    public MutableInteger () { }

    @Override
    public String toString () { return String.valueOf(value); }
}
