/*
 * Drag source for GoodConfig objects whose visual is the good's icon, built by GoodSlot.createIcon
 * with the stored context.
 */
package com.garrotia.projectx.shop.client;

import com.garrotia.opengl.gui.D;
import com.garrotia.opengl.gui.c.b_2;
import com.garrotia.projectx.shop.config.GoodConfig;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Drag source for goods, shown by their icon.
 */
public class GoodIconSource extends D
{
    public GoodIconSource (ProjectXContext ctx)
    {
        super(com.garrotia.projectx.shop.config.GoodConfig.class);
        _ctx = ctx;
    }

    // from parent
    @Override
    protected b_2 getVisualRepresentation (Object obj)
    {
        // The cast assumes every dragged object is a GoodConfig, the class passed to the
        // superclass.
        GoodConfig good = (GoodConfig) obj;
        return GoodSlot.createIcon(_ctx, good);
    }

    private ProjectXContext _ctx;
}
