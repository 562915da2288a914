// Stand-in for the engine's SimpleScope under its short name, written from this project's
// callers.
package com.garrotia.expr;

public class ap extends SimpleScope
{
    public ap (Scope parentScope)
    {
        super(parentScope);
    }

    public ap ()
    {
    }
}
