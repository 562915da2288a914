// Stand-in for the engine's GeometryConfig (stored geometry of a model), written from this
// project's callers.
package com.garrotia.opengl.geometry.config;

import com.garrotia.math.Box;
import com.garrotia.opengl.renderer.config.ClientArrayConfig;

import java.nio.ShortBuffer;

public abstract class GeometryConfig implements com.garrotia.export.Exportable
{
    /** Primitive modes. */
    public enum Mode { TRIANGLES }

    /** A named vertex attribute array. */
    public static class AttributeArrayConfig implements com.garrotia.export.Exportable
    {
    }

    /** Geometry stored in client arrays and drawn through an index buffer. */
    public static class IndexedStored extends GeometryConfig
    {
        public Box bounds;
        public Mode mode;
        public AttributeArrayConfig[] vertexAttribArrays;
        public ClientArrayConfig[] texCoordArrays;
        public ClientArrayConfig colorArray, normalArray, vertexArray;
        public int start, end;
        public transient ShortBuffer indices;

        public IndexedStored (
            Box bounds, Mode mode, AttributeArrayConfig[] vertexAttribArrays,
            ClientArrayConfig[] texCoordArrays, ClientArrayConfig colorArray,
            ClientArrayConfig normalArray, ClientArrayConfig vertexArray, int start, int end,
            ShortBuffer indices)
        {
            this.bounds = bounds;
            this.mode = mode;
            this.vertexAttribArrays = vertexAttribArrays;
            this.texCoordArrays = texCoordArrays;
            this.colorArray = colorArray;
            this.normalArray = normalArray;
            this.vertexArray = vertexArray;
            this.start = start;
            this.end = end;
            this.indices = indices;
        }
    }
}
