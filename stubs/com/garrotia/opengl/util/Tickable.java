// Stand-in for the engine's Tickable (something updated once a frame), written from this project's
// callers.
package com.garrotia.opengl.util;

public interface Tickable
{
    /** Updates for the time elapsed since the last tick, in seconds. */
    public void tick (float elapsed);
}
