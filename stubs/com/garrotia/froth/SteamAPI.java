// Plain stand-in for the Steam client library, written from this project's callers: Steam is
// never running here, so init() fails and the project's Steam paths stay off.
package com.garrotia.froth;

public class SteamAPI
{
    public static boolean init ()
    {
        return false;
    }

    public static boolean isInitialized ()
    {
        return false;
    }

    public static void runCallbacks ()
    {
    }

    public static void shutdown ()
    {
    }
}
