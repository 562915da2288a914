// Short name for Getdown used by this project's callers: a = setStatus, lH = launch, lK =
// showContainer, lM = disposeContainer, Mo = the application, Mv = whether it gave up.
package com.garrotia.getdown.launcher;

import java.io.File;

import com.garrotia.getdown.data.Application;

public abstract class a_2 extends Getdown
{
    public a_2 (File appdir, String appId)
    {
        super(appdir, appId);
        Mo = _app;
    }

    protected abstract void a (String message, int percent, long remaining, boolean createUI);

    protected abstract void lH ();

    protected void lK ()
    {
    }

    protected void lM ()
    {
    }

    @Override protected final void setStatus (String message, int percent, long remaining,
                                              boolean createUI)
    {
        a(message, percent, remaining, createUI);
    }

    @Override protected final void launch ()
    {
        lH();
    }

    @Override protected final void showContainer ()
    {
        lK();
    }

    @Override protected final void disposeContainer ()
    {
        lM();
    }

    protected final Application Mo;
    protected boolean Mv;
}
