// Stand-in for the engine's ScopeUtil, written from this project's callers.
package com.garrotia.expr.util;

import com.garrotia.expr.Scope;

public class ScopeUtil
{
    /** Returns the value of the named symbol in the scope or its parents, or the default. */
    @SuppressWarnings("unchecked")
    public static <T> T resolve (Scope scope, String name, T defvalue)
    {
        T value = (scope == null) ? null : (T)scope.get(name, defvalue.getClass());
        return (value == null) ? defvalue : value;
    }
}
