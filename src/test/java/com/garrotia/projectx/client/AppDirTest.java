/*
 * Sets the "appdir" and "user.home" system properties, checks the file that ProjectXApp.getAppFile
 * resolves under each, and puts the saved values back afterwards.
 */
package com.garrotia.projectx.client;

import java.io.File;

import org.junit.Test;

import static org.junit.Assert.assertEquals;

/**
 * Where the client keeps its files (the updater's jars and its data): under the "appdir"
 * property, else ".projectx" in the user's home, else ".projectx" here.
 */
public class AppDirTest
{
    @Test
    public void appFilesFallBackToHomeThenHere ()
    {
        // Saved first so the finally block can put back whatever the JVM started with, keeping
        // later tests unaffected.
        String appdir = System.getProperty("appdir"), home = System.getProperty("user.home");
        try {
            System.setProperty("appdir", "/games/px");
            assertEquals(new File("/games/px/code/getdown.jar"),
                ProjectXApp.getAppFile("code/getdown.jar"));
            // A blank appdir is expected to count as unset, so resolution falls through to the
            // home directory.
            System.setProperty("appdir", " ");
            System.setProperty("user.home", "/h");
            assertEquals(new File("/h/.projectx/full.dat"), ProjectXApp.getAppFile("full.dat"));
            System.clearProperty("appdir");
            System.setProperty("user.home", "");
            assertEquals(new File(".projectx/full.dat"), ProjectXApp.getAppFile("full.dat"));
        } finally {
            restore("appdir", appdir);
            restore("user.home", home);
        }
    }

    protected static void restore (String key, String value)
    {
        // System.setProperty rejects a null value, so an originally absent property is cleared
        // instead.
        if (value == null) {
            System.clearProperty(key);
        } else {
            System.setProperty(key, value);
        }
    }
}
