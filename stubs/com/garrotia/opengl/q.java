// Stand-in for the engine's short name of GlView, written from this project's callers.
package com.garrotia.opengl;

public interface q extends GlView
{
}
