/*
 * Builds a window that shows one item's details: it removes the inherited _interface component,
 * adds a PackPanel built from the item config, and wires that panel's "dismiss" component to the
 * window's dismiss listener before registering with the root. Escape dismisses the window.
 */
package com.garrotia.projectx.item.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.ui.EscapeHandler;
import com.garrotia.projectx.client.ui.InterfaceWindow;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A window that shows the information about an item.
 */
public final class ItemInfoWindow extends InterfaceWindow
    implements EscapeHandler
{
    public ItemInfoWindow (ProjectXContext ctx, ConfigReference<ItemConfig> itemConfig)
    {
        super(ctx, null);
        // Drops the inherited interface so the PackPanel added next is the window's only content.
        remove(_interface);
        PackPanel info = new PackPanel(ctx, itemConfig);
        add(info);

        info.getComponent("dismiss").addListener$2eebd3b8(dismissListener());
        ctx.getRoot().addWindow(this, true);
    }

    @Override public final boolean closeOnEscape ()
    {
        dismiss();
        return true;
    }

    @Override protected void layoutWindow (int width, int height)
    {
        super.layoutWindow(width, height);

        Dimension size = getPreferredSize(-1, -1);
        // Keeps the preferred width but forces the height to the client window height.
        size.height = ClientController.getWindowHeight(_ctx);
        setPreferredSize(size);
        pack();

        // Positioning runs after pack, once the new size is set.
        ClientController.positionWindow(_ctx, this);
    }
}
