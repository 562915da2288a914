// Stand-in for the engine's TimeSmoother (a clock following a stream of remote timestamps), written
// from this project's callers.
package com.garrotia.tudey.client.util;

/**
 * Runs on the local clock from the last timestamp received, and answers no less than the time
 * it answered before, so the time it gives never runs backwards.
 */
public class TimeSmoother
{
    public TimeSmoother (int time)
    {
        _base = time;
        _stamp = System.currentTimeMillis();
    }

    /** Takes a new remote timestamp. */
    public void update (int time)
    {
        _base = time;
        _stamp = System.currentTimeMillis();
    }

    /** Returns the current smoothed time. */
    public int getTime ()
    {
        int time = _base + (int)(System.currentTimeMillis() - _stamp);
        return (_last = Math.max(_last, time));
    }

    protected int _base, _last = Integer.MIN_VALUE;
    protected long _stamp;
}
