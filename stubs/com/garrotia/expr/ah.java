// Stand-in for the engine's MutableInteger under its short name, written from this project's
// callers.
package com.garrotia.expr;

public class ah extends MutableInteger
{
    public ah (int value) { super(value); }
}
