// Stand-in for the engine's Circle shape under its short name, written from this project's
// callers.
package com.garrotia.tudey.shape;

import com.garrotia.math.Vector2f;

public class b_2 extends Circle
{
    public b_2 (Vector2f center, float radius)
    {
        super(center, radius);
    }
}
