// Stand-in for the engine's GlView (a top-level view that the app ticks and composites), written
// from this project's callers.
package com.garrotia.opengl;

public interface GlView extends q
{
    public void wasAdded ();

    public void wasRemoved ();

    public void tick (float elapsed);

    public void composite ();
}
