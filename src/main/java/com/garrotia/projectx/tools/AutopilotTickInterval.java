/*
 * Each time the wait expires, sets the autopilot's currentTime from the system clock in
 * milliseconds and then ticks it, so tick reads a time taken just before it runs.
 */
package com.garrotia.projectx.tools;

import com.samskivert.util.RunQueue;

final class AutopilotTickInterval extends PseudoPlayer.ReconnectWait
{
    private PseudoPlayer.Autopilot autopilot;

    AutopilotTickInterval (PseudoPlayer.Autopilot autopilot, RunQueue queue)
    {
        super(queue);
        this.autopilot = autopilot;
    }

    @Override
    public final void expired ()
    {
        autopilot.currentTime = System.currentTimeMillis();
        autopilot.tick();
    }
}
