package com.garrotia.projectx.client;

import java.awt.Container;
import java.io.File;

/**
 * A Getdown launcher that reports its progress to the app.
 */
final class ProjectXLauncher extends com.garrotia.getdown.launcher.a_2
{
    ProjectXLauncher (ProjectXApp app, File appDir, String appId)
    {
        super(appDir, appId);
        this.app = app;
    }

    /**
     * No AWT container is created; progress is reported to the app instead.
     */
    @Override
    protected final Container createContainer ()
    {
        // no container
        return null;
    }

    @Override
    protected final void lK ()
    {
        // nothing to do here
    }

    @Override
    protected final void lM ()
    {
        // nothing to do here
    }

    /**
     * Parameters are final so the runnable can capture them; the status update runs on the app's
     * run queue, not in this call.
     */
    @Override
    protected final void a (final String text, final int dots, final long current, final boolean have_total)
    {
        // pass the information on to the app
        app.getRunQueue().postRunnable(new Runnable() {
            public void run () {
                app.updateStatus(text, dots, current, have_total, Mv);
            }
        });
    }

    @Override
    protected final void lH ()
    {
        Mo.releaseLock();

        // let the app know on its own queue
        app.getRunQueue().postRunnable(new Runnable() {
            public void run () {
                app.launcherCompleted();
            }
        });
    }

    final ProjectXApp app;
}
