// Plain stand-in for the profiler's control API (no registry serves it), written from this
// project's callers: no profiler is ever attached, so making a controller fails.
package com.yourkit.api;

public class Controller
{
    /**
     * Always throws; YourKit connects when its agent runs.
     */
    public Controller ()
        throws Exception
    {
        throw new Exception("No profiler agent is attached");
    }

    public String captureCPUSnapshot (boolean forceGC)
        throws Exception
    {
        throw new Exception("No profiler agent is attached");
    }

    public void startCPUProfiling (long mode, String filters)
        throws Exception
    {
        throw new Exception("No profiler agent is attached");
    }

    public void stopCPUProfiling ()
        throws Exception
    {
        throw new Exception("No profiler agent is attached");
    }
}
