// Stand-in for the engine's ClientArrayConfig (a vertex attribute array over a float buffer),
// written from this project's callers.
package com.garrotia.opengl.renderer.config;

import java.nio.FloatBuffer;

public class ClientArrayConfig implements com.garrotia.export.Exportable
{
    public int size;
    public int stride;
    public int offset;
    public transient FloatBuffer floatArray;

    public ClientArrayConfig (int size, int stride, int offset, FloatBuffer floatArray)
    {
        this.size = size;
        this.stride = stride;
        this.offset = offset;
        this.floatArray = floatArray;
    }
}
