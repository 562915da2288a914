package com.garrotia.opengl.gui;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's UserInterface under its short name, written from this project's
// callers.
public class ay extends ConfigurableWidget
{
    public ay (AlContext ctx)
    {
        super(ctx);
    }

    public ay (AlContext ctx, String path, Object... args)
    {
        super(ctx, path, args);
    }

    public ay (AlContext ctx, ConfigReference<UserInterfaceConfig> ref)
    {
        super(ctx, ref);
    }

    /** Hides UserInterface's _ctx from this class's subclasses: their inner classes read their
     * outer class's own _ctx under that name. */
    @SuppressWarnings("unused")
    private Object _ctx;
}
