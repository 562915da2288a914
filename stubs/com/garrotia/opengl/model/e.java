// Stand-in for the engine's short name of a scoped model implementation (the base of the project's
// own models), written from this project's callers.
package com.garrotia.opengl.model;

import com.garrotia.expr.Scope;

public abstract class e extends Model.Implementation
{
    public e (Scope parentScope)
    {
        super(parentScope);
    }
}
