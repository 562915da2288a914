package com.garrotia.projectx.tools;

import com.samskivert.util.RunQueue;

final class AutopilotTickInterval extends PseudoPlayer.ReconnectWait
{
    private PseudoPlayer.Autopilot tracker;

    AutopilotTickInterval (PseudoPlayer.Autopilot autopilot, RunQueue queue)
    {
        super(queue);
        tracker = autopilot;
    }

    @Override
    public final void expired ()
    {
        // Resets the tick clock to the current time before ticking, so the tick measures from now
        // rather than from the stale last tick.
        tracker.currentTime = System.currentTimeMillis();
        tracker.tick();
    }
}
