// Stand-in for the engine's TextureConfig (a managed texture config), written from this project's
// callers.
package com.garrotia.opengl.renderer.config;

import com.garrotia.config.ParameterizedConfig;
import com.garrotia.opengl.renderer.Texture;
import com.garrotia.opengl.renderer.Texture2D;
import com.garrotia.opengl.util.GlContext;

public class TextureConfig extends ParameterizedConfig
{
    /** Returns the texture of this config: an empty two-dimensional one, as nothing is drawn. */
    public Texture getTexture (GlContext ctx)
    {
        return new Texture2D();
    }

    /** Short name of {@link #getTexture}. */
    public Texture getTexture$7ee50f6f (GlContext ctx)
    {
        return (Texture)getTexture(ctx);
    }
}
