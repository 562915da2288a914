// Plain stand-in for the updater's launch helpers, written from this project's callers: there is
// never a new updater to install, and the JVM is the one running this program.
package com.garrotia.getdown.util;

import java.io.File;

public class LaunchUtil
{
    /** Nothing to upgrade: no new updater jar is ever delivered. */
    public static void upgradeGetdown (File oldGetdown, File curGetdown, File newGetdown)
    {
    }

    public static boolean mustMonitorChildren ()
    {
        return false;
    }

    public static String getJVMPath (File appdir)
    {
        return getJVMPath(appdir, false);
    }

    public static String getJVMPath (File appdir, boolean windebug)
    {
        String java = System.getProperty("java.home") + File.separator + "bin" + File.separator +
            "java";
        return new File(java + ".exe").exists() ? java + ".exe" : java;
    }
}
