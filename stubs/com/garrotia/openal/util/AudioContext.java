// Stand-in for the engine's AudioContext, a context type the callers cast to, written from this
// project's callers.
package com.garrotia.openal.util;

import com.garrotia.opengl.util.GlContext;

public interface AudioContext extends GlContext
{
}
