// Stand-in for the engine's MutableFloat, written from this project's callers.
package com.garrotia.expr;

public class MutableFloat
{
    public float value;

    public MutableFloat (float value) { this.value = value; }
    public MutableFloat () { }

    @Override
    public String toString () { return String.valueOf(value); }
}
