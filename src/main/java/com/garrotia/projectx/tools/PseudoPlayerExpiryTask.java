/*
 * Handles failures of a timed request for a PseudoPlayer. Each failure is recorded with the
 * player, and on attempt 3 the player is shut down. On any other attempt a PseudoPlayerExpiry
 * built from this task is scheduled on the player's run queue 500 ms later.
 */
package com.garrotia.projectx.tools;

import com.garrotia.projectx.data.ProjectXCodes;

final class PseudoPlayerExpiryTask extends PseudoPlayer.TimedResult<Void>
{
    final int attempt;
    final PseudoPlayer player;

    PseudoPlayerExpiryTask (PseudoPlayer owner, ProjectXCodes.ClientTimingType type, int attemptNumber)
    {
        // A qualified superclass constructor call, needed because TimedResult is an inner class
        // bound to the owning player.
        owner.super(type);
        player = owner;
        attempt = attemptNumber;
    }

    @Override
    public final void requestFailed (Exception cause)
    {
        super.requestFailed(cause);
        if (attempt == 3) {
            player.fail("createKnight", "failed 3 times");
            player.shutdown();
            return;
        } else {
            player.fail("createKnight", cause.toString());
        }
        new PseudoPlayerExpiry(this, player.runQueue).schedule(500L);
    }
}
