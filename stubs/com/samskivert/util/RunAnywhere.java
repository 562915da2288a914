// Stand-in for the maker's platform helper, written from this project's callers.
package com.samskivert.util;

public class RunAnywhere
{
    public static boolean isWindows ()
    {
        return OS.startsWith("windows");
    }

    public static boolean isMacOS ()
    {
        return OS.startsWith("mac");
    }

    public static boolean isLinux ()
    {
        return OS.startsWith("linux");
    }

    public static long currentTimeMillis ()
    {
        return System.currentTimeMillis();
    }

    protected static final String OS = System.getProperty("os.name", "").toLowerCase();
}
