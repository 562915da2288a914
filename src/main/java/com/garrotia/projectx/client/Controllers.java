package com.garrotia.projectx.client;

import com.garrotia.projectx.util.ProjectXContext;

/**
 * Finds the controller of the current head-up display.
 */
public final class Controllers
{
    /**
     * Returns the controller of the current head-up display, or null if there is none.
     */
    public static ClientController getController (ProjectXContext ctx)
    {
        // Delegates to ClientController; callers must handle a null result.
        return ClientController.getInstance(ctx);
    }
}
