// Stand-in for the engine's Source (an OpenAL source that sample buffers are queued on); plays
// nothing, written from this project's callers.
package com.garrotia.openal;

import org.lwjgl.openal.AL10;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/** Buffers queued are never played, so none is ever processed. */
public class Source
{
    public void play ()
    {
        _playing = true;
    }

    public boolean isPlaying ()
    {
        return _playing;
    }

    /** Short name of setting whether the source's position is relative to the listener. */
    public void y (boolean relative)
    {
        _relative = relative;
    }

    /** Short name of queueing buffers. */
    public void a (Buffer[] buffers)
    {
        _queued.addAll(Arrays.asList(buffers));
    }

    /** Short name of unqueueing a processed buffer. */
    public void b (Buffer buffer)
    {
        _queued.remove(buffer);
    }

    /** Short name of the count of processed buffers. */
    public int oS ()
    {
        return 0;
    }

    /** Short name of the source state. */
    public int oR ()
    {
        // Before any play this stub gives AL_STOPPED, while OpenAL gives AL_INITIAL.
        return _playing ? AL10.AL_PLAYING : AL10.AL_STOPPED;
    }

    protected boolean _playing, _relative;
    protected List<Buffer> _queued = new ArrayList<Buffer>();
}
