// Stand-in for the engine's short name of TimeSmoother, written from this project's callers.
package com.garrotia.tudey.a.c;

public class f extends com.garrotia.tudey.client.util.TimeSmoother
{
    public f (int time)
    {
        super(time);
    }

    /** Short name of {@link #getTime}. */
    public int OW ()
    {
        return getTime();
    }
}
