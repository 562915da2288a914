// Plain stand-in for the server metrics recorder, written from this project's callers: records
// the number of live threads that the server runs.
package com.garrotia.pulse.server;

public class PresentsPulseRecorder extends GenericPulseRecorder
{
    @Override protected void addValues (long now)
    {
        add("PresentsRecord", "threads", Thread.activeCount());
    }
}
