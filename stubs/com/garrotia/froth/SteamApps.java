// Plain stand-in for Steam's app (DLC) interface, written from this project's callers: with
// Steam not running, no DLC install is ever reported.
package com.garrotia.froth;

public class SteamApps
{
    public interface DlcInstalledCallback
    {
        void aJ (int appId);
    }

    public static void addDlcInstalledCallback (DlcInstalledCallback callback)
    {
    }
}
