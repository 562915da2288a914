package com.garrotia.projectx.client.hud;

import com.garrotia.opengl.gui.Label;
import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.MessageBundle;

/**
 * Shows the camera's zoom level in the head-up display.
 */
public class ZoomDisplay extends Label
{
    public ZoomDisplay (ProjectXContext ctx)
    {
        super(ctx);
        _ctx = ctx;
        // The display starts from the saved preference.
        setZoom(ProjectXPrefs.getZoom());
    }

    /**
     * Shows the given zoom level (0 for the nearest).
     */
    public void setZoom (int zoom)
    {
        // Levels are shown counting from one: zoom 0 reads as level 1, and zoom 2 as level 3.
        setText(_ctx.xlate("projectx", MessageBundle.compose("m.zoom_level", zoom + 1)));
    }

    protected ProjectXContext _ctx;
}
