/*
 * When the wait expires, it marks the autopilot's move timing as failed with "expired" and sets
 * the move state to END.
 */
package com.garrotia.projectx.tools;

import com.samskivert.util.RunQueue;

final class MoveTimeout extends PseudoPlayer.ReconnectWait
{
    private PseudoPlayer.Autopilot autopilot;

    MoveTimeout (PseudoPlayer.Autopilot autopilot, RunQueue queue)
    {
        super(queue);
        this.autopilot = autopilot;
    }

    @Override
    public final void expired ()
    {
        autopilot.player.failTiming(autopilot.moveTimingType(), "expired");
        autopilot.moveState = PseudoPlayer.MoveTracking.END;
    }
}
