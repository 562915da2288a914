// Stand-in for the engine's Point shape under its short name, written from this project's
// callers.
package com.garrotia.tudey.shape;

import com.garrotia.math.Vector2f;

public class f extends Point
{
    public f (float x, float y)
    {
        super(new Vector2f(x, y));
    }
}
