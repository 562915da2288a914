// Stand-in for the engine's ColorState (the current GL colour), written from this project's
// callers.
package com.garrotia.opengl.renderer.state;

import com.garrotia.opengl.renderer.Color4f;

public class ColorState
{
    public ColorState ()
    {
        this(Color4f.WHITE);
    }

    public ColorState (Color4f color)
    {
        this.color = new Color4f(color);
    }

    public Color4f getColor ()
    {
        return color;
    }

    /** Marks the state as changed (to be applied again). */
    public void setDirty (boolean dirty)
    {
        _dirty = dirty;
    }

    /** The colour held. */
    public final Color4f color;

    protected boolean _dirty;
}
