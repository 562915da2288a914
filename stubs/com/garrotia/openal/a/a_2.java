// Stand-in for the engine's application context under its short name (GlContext), which the GUI
// toolkit's components are made with, written from this project's callers.
package com.garrotia.openal.a;

import com.garrotia.opengl.util.GlContext;

public interface a_2 extends GlContext
{
    /** The application the context belongs to. */
    com.garrotia.opengl.GlDisplayApp getApp ();
}
