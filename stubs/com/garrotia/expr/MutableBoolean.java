// Stand-in for the engine's MutableBoolean, written from this project's callers.
package com.garrotia.expr;

public class MutableBoolean
{
    public boolean value;

    public MutableBoolean (boolean value) { this.value = value; }
    public MutableBoolean () { }

    @Override
    public String toString () { return String.valueOf(value); }
}
