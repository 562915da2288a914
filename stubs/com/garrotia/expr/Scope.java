// Stand-in for the engine's Scope, written from this project's callers: a named scope of
// values that expressions and scripts resolve symbols in, with a parent scope.
package com.garrotia.expr;

public interface Scope
{
    String getScopeName ();

    Scope getParentScope ();

    /** Returns the value of the named symbol if it is of the type, or null. */
    <T> T get (String name, Class<T> clazz);
}
