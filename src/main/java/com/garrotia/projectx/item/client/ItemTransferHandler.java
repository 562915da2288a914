/*
 * Drag-and-drop handler for Item objects: it gives Item as the transfer type to its superclass and
 * supplies the dragged item's icon as the drag visual.
 */
package com.garrotia.projectx.item.client;

import com.garrotia.opengl.gui.D;
import com.garrotia.opengl.gui.c.b_2;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles the drag-and-drop transfer of individual items.
 */
public class ItemTransferHandler extends D<Item>
{
    public ItemTransferHandler (ProjectXContext ctx) {
        super(Item.class);
        _ctx = ctx;
    }

    @Override protected b_2 getVisualRepresentation (Item o) {
        // Uses ItemRules' default 38-pixel icon, which is null when the item's config is missing.
        return ItemRules.getIcon(_ctx, (Item)o);
    }

    /**
     * The application context.
     */
    protected ProjectXContext _ctx;
}
