// Stand-in for the engine's short name of GlView (its empty superinterface, so that a GlView may be
// held as either), written from this project's callers.
package com.garrotia.opengl;

public interface q
{
}
