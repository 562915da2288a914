// Stand-in for the engine's SoundManager (the OpenAL sound system); opens no device, so it is never
// initialized and plays nothing, written from this project's callers.
package com.garrotia.openal;

import java.util.ArrayList;
import java.util.List;

public class SoundManager
{
    /** False: no audio device is opened. */
    public boolean isInitialized ()
    {
        return false;
    }

    public void setBaseGain (float gain)
    {
        _baseGain = gain;
    }

    /** Returns the streams not yet disposed. */
    public List<Stream> getStreams ()
    {
        return _streams;
    }

    protected float _baseGain = 1f;
    protected List<Stream> _streams = new ArrayList<Stream>();
}
