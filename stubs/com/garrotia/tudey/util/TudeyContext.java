// Stand-in for the engine's TudeyContext, written from this project's callers: the services
// of a Tudey client (the GL context and the distributed-object directors).
package com.garrotia.tudey.util;

public interface TudeyContext extends com.garrotia.openal.a.a_2,
    com.garrotia.whirled.util.WhirledContext
{
    public com.garrotia.opengl.GlDisplayApp getApp ();

    public com.garrotia.presents.client.Client getClient ();

    public com.garrotia.crowd.client.LocationDirector getLocationDirector ();

    /** The current time in milliseconds, the clock that count-down deadlines are set in. */
    public default long getCurrentTime ()
    {
        return System.currentTimeMillis();
    }
}
