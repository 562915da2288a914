package com.garrotia.projectx.client;

/**
 * Hands a deferred refresh to the app.
 */
final class RefreshRunnable implements Runnable
{
    final ProjectXApp app;

    RefreshRunnable (ProjectXApp app)
    {
        this.app = app;
    }

    public final void run ()
    {
        // The refresh is not done here; a DeferredRefresh is passed to runLater.
        app.runLater(new DeferredRefresh(this));
    }
}
