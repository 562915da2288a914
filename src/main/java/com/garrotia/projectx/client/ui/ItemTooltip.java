package com.garrotia.projectx.client.ui;

import com.garrotia.openal.util.AlContext;
import com.garrotia.opengl.gui.Component;

/**
 * A tooltip showing an item, whose content subclasses build in {@link #createComponent$18dc39}.
 */
public class ItemTooltip extends com.garrotia.opengl.gui.ComponentTooltip
{
    @Override
    public Component createComponent (AlContext ctx, String text)
    {
        // The context must be an instance of a_2, or the cast throws ClassCastException.
        return createComponent$18dc39((com.garrotia.openal.a.a_2)ctx, text);
    }

    /**
     * Creates the content of the tooltip.
     */
    protected Component createComponent$18dc39 (com.garrotia.openal.a.a_2 ctx, String text)
    {
        return null;
    }
}
