// Stand-in for the engine's Stream (a streamed sound source); opens no audio source and plays
// nothing, written from this project's callers.
package com.garrotia.openal;

import java.nio.ByteBuffer;

/**
 * Keeps the state callers read back (playing, gain); fades take effect at once. A stream is in
 * its sound manager's list from creation until disposed.
 */
public abstract class Stream
{
    public Stream (SoundManager soundmgr)
    {
        _soundmgr = soundmgr;
        _soundmgr.getStreams().add(this);
    }

    public void play ()
    {
        _playing = true;
    }

    public boolean isPlaying ()
    {
        return _playing;
    }

    public void setGain (float gain)
    {
        _gain = gain;
    }

    public void fadeIn (float interval)
    {
        play();
    }

    public void fadeOut (float interval, boolean dispose)
    {
        _playing = false;
        if (dispose) {
            dispose();
        }
    }

    public void dispose ()
    {
        _playing = false;
        _soundmgr.getStreams().remove(this);
    }

    /** Updates the stream for the time elapsed. */
    protected void update (float elapsed)
    {
        J(elapsed);
    }

    /** Short name of the per-frame hook that {@link #update} calls. */
    protected void J (float interval)
    {
    }

    /** The size of each buffer streamed, in bytes. */
    protected int getBufferSize ()
    {
        return 131072;
    }

    /** Short name of the hook that answers the current read position. */
    protected int oV ()
    {
        return 0;
    }

    /** Short name of the hook that fills a buffer with the next samples; answers the count. */
    protected abstract int b (ByteBuffer buf);

    protected abstract int getFormat ();

    protected abstract int getFrequency ();

    protected SoundManager _soundmgr;
    protected Source _source = new Source();
    protected boolean _playing;
    protected float _gain = 1f;
}
