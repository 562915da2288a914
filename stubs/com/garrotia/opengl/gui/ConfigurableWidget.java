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

    /** The hit component as the WidgetBase its callers take it for. */
    @Override
    public WidgetBase getHitComponent (int mx, int my)
    {
        Component hit = super.getHitComponent(mx, my);
        return (hit instanceof WidgetBase) ? (WidgetBase)hit : null;
    }
}
