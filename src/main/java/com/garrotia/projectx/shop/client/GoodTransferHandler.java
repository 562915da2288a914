package com.garrotia.projectx.shop.client;

import com.garrotia.opengl.gui.LocalTransferHandler;
import com.garrotia.opengl.gui.icon.Icon;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * An extension of the local transfer handler class that uses the {@link GoodConfig} object
 * to visually represent the item being transferred.
 */
public class GoodTransferHandler extends LocalTransferHandler<GoodConfig>
{
    /**
     * Creates a good transfer handler.
     */
    public GoodTransferHandler (ProjectXContext ctx)
    {
        // Transfers carry GoodConfig objects.
        super(GoodConfig.class);
        _ctx = ctx;
    }

    // documentation inherited
    protected Icon getVisualRepresentation (GoodConfig good)
    {
        // The drag icon is the same size as the slot icons.
        return GoodSlot.createIcon(_ctx, good);
    }

    /** Used to create the good icons. */
    protected ProjectXContext _ctx;
}
