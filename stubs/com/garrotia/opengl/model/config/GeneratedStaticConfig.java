// Stand-in for the engine's GeneratedStaticConfig (a static model whose geometry a generator
// makes), written from this project's callers.
package com.garrotia.opengl.model.config;

import com.garrotia.opengl.util.GlContext;

public class GeneratedStaticConfig extends ModelConfig
{
    /** Makes the geometry. */
    public static abstract class Generator implements com.garrotia.export.Exportable
    {
        public abstract StaticConfig.Resolved generate (GlContext ctx, int influenceFlags);
    }
}
