// Plain stand-in for the updater, written from this project's callers: start() finds nothing to
// update, reports it complete through setStatus and then calls launch(), on its own thread.
package com.garrotia.getdown.launcher;

import java.awt.Container;
import java.io.File;

import com.garrotia.getdown.data.Application;

public abstract class Getdown extends Thread
{
    public Getdown (File appdir, String appId)
    {
        super("Getdown");
        setDaemon(true);
        _app = new Application(appdir);
    }

    @Override public void run ()
    {
        setStatus(null, 100, 0L, false);
        launch();
    }

    protected Container createContainer ()
    {
        return null;
    }

    protected void showContainer ()
    {
    }

    protected void disposeContainer ()
    {
    }

    /** Never called here: nothing fails. */
    protected void exit (int exitCode)
    {
    }

    protected abstract void setStatus (String message, int percent, long remaining,
                                       boolean createUI);

    protected abstract void launch ();

    protected Application _app;

    /** Whether the updater has given up (never, here). */
    protected boolean _dead;
}
