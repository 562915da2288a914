// Plain stand-in for Steam's utility interface, written from this project's callers: with Steam
// not running there is no overlay.
package com.garrotia.froth;

public class SteamUtils
{
    public enum NotificationPosition
    {
        TOP_RIGHT
    }

    public static boolean isOverlayEnabled ()
    {
        return false;
    }

    public static void setOverlayNotificationPosition (NotificationPosition position)
    {
    }
}
