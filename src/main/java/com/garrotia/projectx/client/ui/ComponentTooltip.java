package com.garrotia.projectx.client.ui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.Component;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A tooltip for a component of the client, whose content is built when the tooltip is shown by
 * {@link #createTooltipComponent}.
 */
public class ComponentTooltip extends SlotTooltip
{
    public ComponentTooltip (ProjectXContext ctx, Component owner)
    {
        _ctx = ctx;
        _owner = owner;
    }

    /**
     * Creates the content of the tooltip.
     */
    public Component createTooltipComponent ()
    {
        // Null by default; subclasses override this to supply the content.
        return null;
    }

    @Override
    public Component createComponent (AlContext ctx, String text)
    {
        // The context and text are ignored; the content comes only from createTooltipComponent.
        return createTooltipComponent();
    }

    protected ProjectXContext _ctx;

    /** The component to which the tooltip belongs. */
    protected Component _owner;
}
