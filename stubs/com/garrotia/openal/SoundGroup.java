// Stand-in for the engine's SoundGroup (the sounds of one source, with their base gain); plays
// nothing, written from this project's callers.
package com.garrotia.openal;

public class SoundGroup
{
    public void setBaseGain (float gain)
    {
        _baseGain = gain;
    }

    protected float _baseGain = 1f;
}
