// Stand-in for the engine's short name of Model, written from this project's callers.
package com.garrotia.opengl.model;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.model.config.ModelConfig;
import com.garrotia.opengl.util.GlContext;

public class h extends Model
{
    public h (GlContext ctx)
    {
        super(ctx);
    }

    public h (GlContext ctx, String name, Object... args)
    {
        super(ctx, name, args);
    }

    public h (GlContext ctx, ConfigReference<ModelConfig> ref)
    {
        super(ctx, ref);
    }
}
