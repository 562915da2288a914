// Plain stand-in for the peer metrics recorder, written from this project's callers: the
// project's own peer recorder adds the peer figures, so this one records nothing of its own.
package com.garrotia.pulse.server;

public class PeerPulseRecorder extends GenericPulseRecorder
{
    @Override protected void addValues (long now)
    {
    }
}
