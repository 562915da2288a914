// Stand-in for the persistence library's triple, written from this project's callers.
package com.samskivert.depot.util;

public class Tuple3<A, B, C>
{
    public final A a;
    public final B b;
    public final C c;

    public Tuple3 (A a, B b, C c)
    {
        this.a = a;
        this.b = b;
        this.c = c;
    }

    @Override public String toString ()
    {
        return "[" + a + ", " + b + ", " + c + "]";
    }
}
