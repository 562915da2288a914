// Plain stand-in for the JVM metrics recorder, written from this project's callers: records the
// memory in use and the thread count.
package com.garrotia.pulse.server;

public class JVMPulseRecorder extends GenericPulseRecorder
{
    @Override protected void addValues (long now)
    {
        Runtime rt = Runtime.getRuntime();
        add("JVMRecord", "usedMemory", rt.totalMemory() - rt.freeMemory());
        add("JVMRecord", "threads", Thread.activeCount());
    }
}
