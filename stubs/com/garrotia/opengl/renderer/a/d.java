// Stand-in for the engine's short name of ColorState, written from this project's callers.
package com.garrotia.opengl.renderer.a;

import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.state.ColorState;

public class d extends ColorState
{
    public d ()
    {
    }

    public d (Color4f color)
    {
        super(color);
    }
}
