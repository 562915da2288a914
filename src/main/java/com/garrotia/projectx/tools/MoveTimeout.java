package com.garrotia.projectx.tools;

import com.samskivert.util.RunQueue;

final class MoveTimeout extends PseudoPlayer.ReconnectWait
{
    private PseudoPlayer.Autopilot tracker;

    MoveTimeout (PseudoPlayer.Autopilot autopilot, RunQueue queue)
    {
        super(queue);
        tracker = autopilot;
    }

    @Override
    public final void expired ()
    {
        // Records the timing as failed, then ends move tracking.
        tracker.player.failTiming(tracker.moveTimingType(), "expired");
        // Set after failing the timing so tracking ends even though no move completed.
        tracker.moveState = PseudoPlayer.MoveTracking.END;
    }
}
