// Stand-in for the engine's Sound (a sound clip ready to play); plays nothing, written from this
// project's callers.
package com.garrotia.openal;

public class Sound
{
    /** Plays the sound, if allowed to start when others of its group are playing. */
    public boolean play (boolean allowDefer)
    {
        return false;
    }
}
