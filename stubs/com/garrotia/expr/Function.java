// Stand-in for the engine's expression Function, written from this project's callers: a
// function value placed in a scope and called by scripts.
package com.garrotia.expr;

public abstract class Function
{
    public abstract Object call (Object... args);
}
