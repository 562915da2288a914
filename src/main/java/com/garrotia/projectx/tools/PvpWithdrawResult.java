package com.garrotia.projectx.tools;

import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.Resulting;

/**
 * Handles the result of the withdraw invocation.
 */
final class PvpWithdrawResult extends Resulting<Object>
{
    /**
     * The handle is cleared before turns resume, so the next turn no longer sees a pending PvP
     * entry.
     */
    @Override // from superclass
    public final void requestCompleted (Object result)
    {
        // clear the handle
        owner.owner.pseudoPlayer.pvpHandle = null;

        // report the result
        owner.owner.pseudoPlayer.reportTiming(
            ProjectXCodes.ClientTimingType.PVP_WAIT, "timeout");

        // resume turns
        owner.owner.pseudoPlayer.resumeTurns();
    }

    /**
     * On failure the handle is kept and turns are not resumed, so the pseudo player stays paused
     * in the PvP state.
     */
    @Override // from superclass
    public final void requestFailed (Exception cause)
    {
        owner.owner.pseudoPlayer.warning("couldn't withdraw pvp: already in?",
            cause.getMessage());
    }

    PvpWithdrawResult (PvpWithdrawTimeout owner, String desc)
    {
        super(desc);
        this.owner = owner;
    }

    private PvpWithdrawTimeout owner;
}
