package com.garrotia.projectx.client.util;

import java.io.File;
import java.io.FileWriter;
import java.io.IOException;
import java.io.PrintWriter;

import com.samskivert.util.RunAnywhere;

import com.garrotia.projectx.client.ProjectXApp;
import com.garrotia.projectx.util.DeploymentConfig;

import static com.garrotia.projectx.Log.log;

/**
 * Finds the user's desktop and places a launcher for the installed client on it.
 */
public class ShortcutUtil
{
    /**
     * Returns the user's desktop directory, or the home directory if there is no desktop.
     */
    public static File getDesktop ()
    {
        File home = new File(System.getProperty("user.home"));
        File desktop = new File(home, "Desktop");
        // Falls back to home when there is no Desktop directory.
        return desktop.isDirectory() ? desktop : home;
    }

    /**
     * Determines whether a shortcut can be created: only for an installed client (one with an
     * application directory) on a platform whose launcher files we know how to write.
     */
    public static boolean canCreateShortcut ()
    {
        // Only Linux, since the file written is a .desktop launcher. Unlike getDesktop, this
        // requires the Desktop directory to exist.
        return System.getProperty("appdir") != null && RunAnywhere.isLinux() &&
            new File(System.getProperty("user.home"), "Desktop").isDirectory();
    }

    /**
     * Writes a desktop launcher that starts the installed client through its updater.
     */
    public static void createShortcut (ProjectXApp app)
    {
        String title = DeploymentConfig.getClientTitle();
        File file = new File(getDesktop(), DeploymentConfig.getClientIdent() + ".desktop");
        File getdown = ProjectXApp.getAppFile("getdown-pro.jar");
        try {
            PrintWriter out = new PrintWriter(new FileWriter(file));
            try {
                out.println("[Desktop Entry]");
                out.println("Type=Application");
                out.println("Name=" + title);
                // Both paths are quoted so spaces survive; the jar gets its own directory as its
                // argument.
                out.println("Exec=java -jar \"" + getdown.getPath() + "\" \"" +
                    getdown.getParent() + "\"");
                out.println("Icon=" + ProjectXApp.getAppFile("icon_128.png").getPath());
                out.println("Terminal=false");
            } finally {
                // Closed in finally, so the file is released even if writing fails.
                out.close();
            }
            file.setExecutable(true);
        } catch (IOException e) {
            // Failure is only logged; the caller gets no signal.
            log.warning("Failed to create shortcut.", "file", file, e);
        }
    }
}
