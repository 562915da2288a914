// Stand-in for the engine's TextureConfig (a managed texture config), written from this project's
// callers.
package com.garrotia.opengl.renderer.config;

import com.garrotia.config.ParameterizedConfig;
import com.garrotia.opengl.renderer.Texture;
import com.garrotia.opengl.renderer.n;
import com.garrotia.opengl.renderer.p;
import com.garrotia.opengl.util.GlContext;

public class TextureConfig extends ParameterizedConfig
{
    /** Returns the texture of this config: an empty two-dimensional one, as nothing is drawn. */
    public Texture getTexture (GlContext ctx)
    {
        return new p();
    }

    /** Short name of {@link #getTexture}. */
    public n getTexture$7ee50f6f (GlContext ctx)
    {
        return (n)getTexture(ctx);
    }
}
