// Stand-in for the engine's PreloadableSet (the set of resources that configs add their preloads to), written from this project's callers.
package com.garrotia.opengl.util;

import java.util.HashSet;

/**
 * A set of preloads; {@link #add} answers false for one already held, which the configs use to
 * stop recursing.
 */
public class PreloadableSet extends HashSet<Preloadable>
{
}
