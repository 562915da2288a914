// Stand-in for the engine's ColorizationConfig (a colourization picked by its colour print),
// written from this project's callers.
package com.garrotia.opengl.renderer.config;

import com.garrotia.media.image.Colorization;
import com.garrotia.opengl.util.GlContext;

public class ColorizationConfig implements com.garrotia.export.Exportable
{
    /** The colour print. */
    public int colorization;

    /** Returns a config for the given colour print. */
    public static ColorizationConfig createConfig (int colorization)
    {
        ColorizationConfig config = new ColorizationConfig();
        config.colorization = colorization;
        return config;
    }

    /** Returns the colourization, or null if the colour repository lacks it. */
    public Colorization getColorization (GlContext ctx)
    {
        return ctx.getColorPository().getColorization(colorization);
    }

    /** Short name of {@link #getColorization}. */
    public Colorization getColorization$7cbf6dc8 (GlContext ctx)
    {
        return getColorization(ctx);
    }
}
