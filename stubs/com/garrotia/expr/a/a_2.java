// Stand-in for the engine's scope helper for timestamps (short names as callers use them),
// written from this project's callers.
package com.garrotia.expr.a;

import com.garrotia.expr.Scope;
import com.garrotia.expr.ai;

public class a_2
{
    /** Returns the named time value of the scope, or the current time if it has none. */
    public static ai a (Scope scope, String name)
    {
        ai value = (scope == null) ? null : scope.get(name, ai.class);
        return (value == null) ? new ai(System.currentTimeMillis()) : value;
    }
}
