// Stand-in for the engine's Texture2D (a two-dimensional texture); holds no pixels, written from
// this project's callers.
package com.garrotia.opengl.renderer;

import java.nio.ByteBuffer;

public class Texture2D extends Texture
{
    /** Replaces a region of the given mipmap level: nothing is uploaded. */
    public void setSubimage (
        int level, int x, int y, int width, int height, int format, int type, ByteBuffer pixels)
    {
    }
}
