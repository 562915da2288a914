// Stand-in for the engine's short-named stream (the music player's), with short names for fades,
// written from this project's callers.
package com.garrotia.openal;

public abstract class B extends Stream
{
    public B (SoundManager soundmgr)
    {
        super(soundmgr);
    }

    /** Short name of {@link #fadeIn}. */
    public void L (float interval)
    {
        fadeIn(interval);
    }
}
