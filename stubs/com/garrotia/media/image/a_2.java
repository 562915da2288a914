// Stand-in for the engine's short name of Colorization, written from this project's callers.
package com.garrotia.media.image;

import java.awt.Color;

public class a_2 extends Colorization
{
    public a_2 (int colorizationId, Color rootColor, float[] range, float[] offsets)
    {
        super(colorizationId, rootColor, range, offsets);
    }
}
