package com.garrotia.projectx.client.ui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.Component;
import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A tooltip for an item in a list, whose content subclasses build in {@link #createContent}.
 */
public class ItemPanelTooltip extends com.garrotia.opengl.gui.ComponentTooltip
{
    public ItemPanelTooltip (ProjectXContext ctx, q parent)
    {
        _ctx = ctx;
        _parent = parent;
    }

    @Override
    public Component createComponent (AlContext ctx, String text)
    {
        // The context and text are ignored; the content comes from createContent, which is null by
        // default.
        return createContent();
    }

    /**
     * Creates the content of the tooltip.
     */
    protected q createContent ()
    {
        return null;
    }

    protected ProjectXContext _ctx;

    /** The component showing the item. */
    protected q _parent;
}
