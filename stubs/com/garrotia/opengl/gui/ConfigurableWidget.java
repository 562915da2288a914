package com.garrotia.opengl.gui;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.config.UserInterfaceConfig;
import com.garrotia.openal.util.AlContext;

// Stand-in for the GUI toolkit's UserInterface under the second name its callers use.
public class ConfigurableWidget extends UserInterface
{
    /** For callers that only use the class's static helpers and make no widget. */
    protected ConfigurableWidget ()
    {
        super((AlContext)null);
    }

    public ConfigurableWidget (AlContext ctx)
    {
        super(ctx);
    }

    public ConfigurableWidget (AlContext ctx, String path, Object... args)
    {
        super(ctx, path, args);
    }

    public ConfigurableWidget (AlContext ctx, ConfigReference<UserInterfaceConfig> ref)
    {
        super(ctx, ref);
    }
}
