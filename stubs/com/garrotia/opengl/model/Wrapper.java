// Stand-in for the engine's Wrapper (a model implementation that delegates to another), written
// from this project's callers.
package com.garrotia.opengl.model;

import com.garrotia.expr.Scope;

public class Wrapper extends Model.Implementation
{
    public Wrapper (Scope parentScope, Model.Implementation impl)
    {
        super(parentScope);
        _impl = impl;
    }

    @Override
    public void tick (float elapsed)
    {
        _impl.tick(elapsed);
    }

    /** The wrapped implementation. */
    protected Model.Implementation _impl;
}
