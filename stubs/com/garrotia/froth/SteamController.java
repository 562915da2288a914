// Plain stand-in for Steam's controller interface, written from this project's callers: with
// Steam not running there is no controller, so no state is ever read.
package com.garrotia.froth;

public class SteamController
{
    public enum Button
    {
        LEFTPAD_FINGERDOWN, RIGHTPAD_FINGERDOWN
    }

    /** A controller reading: KI is its sequence number, KJ the mask of buttons held. */
    public static class State
    {
        public int KI;
        public long KJ;

        public boolean a (Button button)
        {
            return (KJ & (1L << button.ordinal())) != 0;
        }
    }

    public static boolean getControllerState (int index, State state)
    {
        return false;
    }

    public static void setOverrideMode (String mode)
    {
    }

    public static void shutdown ()
    {
    }
}
