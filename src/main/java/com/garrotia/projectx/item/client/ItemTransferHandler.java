package com.garrotia.projectx.item.client;

import com.garrotia.opengl.gui.LocalTransferHandler;
import com.garrotia.opengl.gui.c.b_2;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * An extension of the local transfer handler class that transfers {@link Item}s, using the
 * item's icon to represent the item being dragged.
 */
public class ItemTransferHandler extends LocalTransferHandler<Item>
{
    public ItemTransferHandler (ProjectXContext ctx)
    {
        super(Item.class);
        _ctx = ctx;
    }

    @Override
    protected b_2 getVisualRepresentation (Item item)
    {
        return ItemSlot.createIcon(_ctx, item);
    }

    /** Used to create the item icons. */
    protected ProjectXContext _ctx;
}
