package com.garrotia.projectx.client;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * Places windows in the head-up display of the current scene (see {@link ClientController}).
 */
public final class HudLayout
{
    /**
     * Returns the controller of the current head-up display, or null if there is none.
     */
    public static ClientController getHud (ProjectXContext ctx)
    {
        // All three methods only forward to ClientController, so the layout rules live there.
        return ClientController.getInstance(ctx);
    }

    /**
     * Returns the height available to a side panel.
     */
    public static int getPanelHeight (ProjectXContext ctx)
    {
        return ClientController.getWindowHeight(ctx);
    }

    /**
     * Returns the y position of a side window of the given height.
     */
    public static int getWindowY (ProjectXContext ctx, int height)
    {
        // Callers pass the window's own height, and the y position comes from ClientController for
        // that height.
        return ClientController.getWindowY(ctx, height);
    }
}
