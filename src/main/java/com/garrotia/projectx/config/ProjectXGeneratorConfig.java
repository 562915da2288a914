package com.garrotia.projectx.config;

import com.garrotia.config.ConfigReference;
import com.garrotia.editor.Editable;
import com.garrotia.editor.EditorTypes;
import com.garrotia.export.Exportable;
import com.garrotia.math.Box;
import com.garrotia.math.FloatMath;
import com.garrotia.math.Vector3f;
import com.garrotia.opengl.geometry.config.GeometryConfig;
import com.garrotia.opengl.material.config.GeometryMaterial;
import com.garrotia.opengl.material.config.MaterialConfig;
import com.garrotia.opengl.model.config.GeneratedStaticConfig;
import com.garrotia.opengl.model.config.StaticConfig;
import com.garrotia.opengl.renderer.Color4f;
import com.garrotia.opengl.renderer.config.ClientArrayConfig;
import com.garrotia.opengl.util.GlContext;
import com.garrotia.util.DeepObject;

import java.nio.FloatBuffer;
import java.nio.ShortBuffer;

import org.lwjgl.BufferUtils;

/**
 * Generates special Project X-specific geometry for item entities.
 */
@EditorTypes({
    // ColoredRing is the only generator type offered here.
    ProjectXGeneratorConfig.ColoredRing.class
})
public abstract class ProjectXGeneratorConfig extends GeneratedStaticConfig.Generator
{
    /**
     * Represents a segment of a {@link ProjectXGeneratorConfig.ColoredRing}.
     */
    public static class RingSegment extends DeepObject
        implements Exportable
    {
        /** The color of the segment. */
        @Editable(mode="alpha")
        public Color4f color = new Color4f();

        /**
         * Creates and configures a new <code>RingSegment</code>
         *
         * @param r the red component
         * @param g the green component
         * @param b the blue component
         * @param a the alpha component
         */
        public static RingSegment create (float r, float g, float b, float a)
        {
            RingSegment rs = new RingSegment();
            // Sets the components on the color the field already created rather than replacing it.
            rs.color.set(r, g, b, a);
            return rs;
        }
    }

    /**
     * Creates a ring of varying color segments
     */
    public static class ColoredRing extends ProjectXGeneratorConfig
    {
        /** The radius of the ring */
        @Editable(min=0, step=0.01, hgroup="r")
        public float radius = 1f;

        /** The height of the ring */
        @Editable(min=0, step=0.01, hgroup="r")
        public float height = 1f;

        /** The material of the ring */
        @Editable(nullable=true)
        public ConfigReference<MaterialConfig> material;

        /** The segments that make up this ring.
         * The first segment begins at zero radians on the x axis
         * Each next segment is a continuation counterclockwise */
        @Editable
        public RingSegment[] segments = new RingSegment[0];

        @Override
        public StaticConfig.Resolved generate (GlContext ctx, int influenceFlags)
        {
            // Each segment writes 2 quads of 4 vertices with 12 floats each, which is 96 floats;
            // for example, 6 segments give 576 floats.
            FloatBuffer floatArray = BufferUtils.createFloatBuffer(segments.length *
                // front and back
                2 * (
                    // tex coords, color, normal and position of each vertex
                    4 * (
                        // 2 tex coords
                        2 +
                        // 4 color channels
                        4 +
                        // 3 normal coordinates
                        3 +
                        // 3 position coordinates
                        3
                    )
                )
            );
            // The ring is centered on z = 0, so a height of 2 spans z from -1 to 1.
            float lz = height * -0.5f, uz = height * 0.5f;
            // This is 2π divided by the segment count. An empty segments array divides by zero and
            // gives infinity, but the loops then never run.
            float alen = 6.2831855f / segments.length;

            // "front" faces away from the center
            for (int ii = 0; ii < segments.length; ii++) {
                Color4f color = segments[ii].color;
                float r = color.r;
                float g = color.g;
                float b = color.b;
                float a = color.a;

                // The last segment ends at exactly 2π, so the ring closes back at the x axis.
                float la = ii * alen,
                      ua = (ii + 1) * alen;

                float sinla = FloatMath.sin(la);
                float cosla = FloatMath.cos(la);
                float sinua = FloatMath.sin(ua);
                float cosua = FloatMath.cos(ua);

                float rsinla = radius * sinla;
                float rcosla = radius * cosla;
                float rsinua = radius * sinua;
                float rcosua = radius * cosua;

                // front lower left
                floatArray.put(0.0f).put(0.5f)          // tex
                    .put(r).put(g).put(b).put(a)        // color
                    .put(cosla).put(sinla).put(0.0f)    // normal
                    .put(rcosla).put(rsinla).put(lz);   // pos

                // front upper left
                floatArray.put(0.0f).put(1.0f)
                    .put(r).put(g).put(b).put(a)
                    .put(cosla).put(sinla).put(0.0f)
                    .put(rcosla).put(rsinla).put(uz);

                // front lower right
                floatArray.put(1.0f).put(0.5f)
                    .put(r).put(g).put(b).put(a)
                    .put(cosua).put(sinua).put(0.0f)
                    .put(rcosua).put(rsinua).put(lz);

                // front upper right
                floatArray.put(1.0f).put(1.0f)
                    .put(r).put(g).put(b).put(a)
                    .put(cosua).put(sinua).put(0.0f)
                    .put(rcosua).put(rsinua).put(uz);

                // back lower left
                floatArray.put(0.0f).put(0.0f)
                    .put(r).put(g).put(b).put(a)
                    .put(-cosua).put(-sinua).put(0.0f)
                    .put(rcosua).put(rsinua).put(lz);

                // back upper left
                floatArray.put(0.0f).put(0.5f)
                    .put(r).put(g).put(b).put(a)
                    .put(-cosua).put(-sinua).put(0.0f)
                    .put(rcosua).put(rsinua).put(uz);

                // back lower right
                floatArray.put(1.0f).put(0.0f)
                    .put(r).put(g).put(b).put(a)
                    .put(-cosla).put(-sinla).put(0.0f)
                    .put(rcosla).put(rsinla).put(lz);

                // back upper right
                floatArray.put(1.0f).put(0.5f)
                    .put(r).put(g).put(b).put(a)
                    .put(-cosla).put(-sinla).put(0.0f)
                    .put(rcosla).put(rsinla).put(uz);

            }
            // Rewinds the buffer so readers start at the first vertex instead of the write
            // position.
            floatArray.rewind();

            // 2 sides of the faces of one segment, x3 the indexes for 2 triangles of a quad
            ShortBuffer indices = BufferUtils.createShortBuffer(2 * segments.length * 2 * 3);
            // There is one quad per face and two faces per segment, so quad ii owns vertices 4*ii
            // through 4*ii+3 in the order they were written.
            for (int ii = 0; ii < segments.length * 2; ii++) {
                // Indices are shorts, so past 8191 quads, about 4096 segments, the values wrap and
                // point at the wrong vertices.
                short ll = (short)(ii * 4),
                      ul = (short)(ll + 1),
                      lr = (short)(ll + 2),
                      ur = (short)(ll + 3);
                // The winding order lower-left, upper-right, upper-left keeps every triangle
                // facing the same way. The back quads list their corners mirrored, so the same
                // order makes them face inward.
                indices.put(ll).put(ur).put(ul);
                indices.put(ll).put(lr).put(ur);
            }
            indices.rewind();

            float hheight = height * 0.5f;
            // The box covers the full ring in x and y and its height along z.
            Box bounds = new Box(new Vector3f(-radius, -radius, -hheight), new Vector3f(radius, radius, hheight));

            // interleaved arrays: stride of 12 floats, offsets in bytes
            ClientArrayConfig texCoordArray = new ClientArrayConfig(2, 6 * 4 * 2, 0, floatArray),
                              colorArray = new ClientArrayConfig(4, 6 * 4 * 2, 2 * 4, floatArray),
                              normalArray = new ClientArrayConfig(3, 6 * 4 * 2, (2 + 4) * 4, floatArray),
                              vertexArray = new ClientArrayConfig(3, 6 * 4 * 2, (2 + 4 + 3) * 4, floatArray);
            // The index range passed in is 0 to capacity-1, which is larger than the true highest
            // vertex index of 8*segments-1; it still holds as an upper bound.
            GeometryConfig geometry = new GeometryConfig.IndexedStored(
                bounds, GeometryConfig.Mode.TRIANGLES,
                new GeometryConfig.AttributeArrayConfig[0],
                new ClientArrayConfig[]{texCoordArray},
                colorArray, normalArray, vertexArray, 0, indices.capacity()-1, indices);

            // A null material reference is passed straight through to the config manager.
            MaterialConfig material = ctx.getConfigManager().getConfig(MaterialConfig.class,
                this.material);
            GeometryMaterial[] gmats = new GeometryMaterial[]{
                new GeometryMaterial(geometry, material)
            };
            return new StaticConfig.Resolved(bounds, null, gmats, influenceFlags);
        }
    }
}
