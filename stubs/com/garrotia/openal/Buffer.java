// Stand-in for the engine's Buffer (an OpenAL sample buffer); keeps its format and rate, not the
// samples, written from this project's callers.
package com.garrotia.openal;

import java.nio.ByteBuffer;

public class Buffer
{
    public Buffer (SoundManager soundmgr)
    {
        _soundmgr = soundmgr;
    }

    public void setData (int format, ByteBuffer data, int frequency)
    {
        _format = format;
        _frequency = frequency;
    }

    public void delete ()
    {
    }

    protected SoundManager _soundmgr;
    protected int _format, _frequency;
}
