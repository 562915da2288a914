// Plain stand-in for the updater's application description, written from this project's
// callers: no update lock is ever taken here, so there is none to release (lv = releaseLock).
package com.garrotia.getdown.data;

import java.io.File;

public class Application
{
    public Application (File appdir)
    {
        _appdir = appdir;
    }

    public void releaseLock ()
    {
    }

    protected final File _appdir;
}
