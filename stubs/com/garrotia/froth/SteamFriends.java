// Plain stand-in for Steam's friends interface, written from this project's callers: with Steam
// not running there are no friends, names or overlay, and nothing is sent.
package com.garrotia.froth;

public class SteamFriends
{
    public enum PersonaState
    {
        OFFLINE
    }

    public enum OverlayToStoreFlag
    {
        ADD_TO_CART_AND_SHOW
    }

    public interface GameOverlayActivationCallback
    {
        void gameOverlayActivated (boolean active);
    }

    public interface GameRichPresenceJoinRequestCallback
    {
        void bi (String connect);
    }

    public static String getPersonaName ()
    {
        // This stub gives an empty name; Steam returns the signed-in user's persona name.
        return "";
    }

    public static int getFriendCount (int flags)
    {
        return 0;
    }

    public static long getFriendByIndex (int index, int flags)
    {
        // This stub throws; Steam's GetFriendByIndex returns a nil Steam ID for a bad index.
        throw new IndexOutOfBoundsException("No Steam friends: " + index);
    }

    public static PersonaState getFriendPersonaState (long steamId)
    {
        return PersonaState.OFFLINE;
    }

    public static String getFriendPersonaName (long steamId)
    {
        return "";
    }

    public static boolean setRichPresence (String key, String value)
    {
        return false;
    }

    public static void setInGameVoiceSpeaking (long steamId, boolean speaking)
    {
    }

    public static boolean inviteUserToGame (long steamId, String connect)
    {
        return false;
    }

    public static void activateGameOverlayToWebPage (String url)
    {
    }

    public static void activateGameOverlayToStore (int appId, OverlayToStoreFlag flag)
    {
    }

    public static void addGameOverlayActivationCallback (GameOverlayActivationCallback callback)
    {
    }

    public static void addGameRichPresenceJoinRequestCallback (
        GameRichPresenceJoinRequestCallback callback)
    {
    }
}
