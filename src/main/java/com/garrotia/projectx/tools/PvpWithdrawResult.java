package com.garrotia.projectx.tools;

import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.Resulting;

/**
 * Handles the result of the withdraw invocation.
 */
final class PvpWithdrawResult extends Resulting<Object>
{
    /**
     * The wait timer is cleared before the action finishes, so the next action no longer sees a
     * pending PvP wait.
     */
    @Override // from superclass
    public final void requestCompleted (Object result)
    {
        // clear the wait timer
        owner.owner.player.pvpWaitTimer = null;

        // report the result
        owner.owner.player.endTiming(
            ProjectXCodes.ClientTimingType.PVP_WAIT, "timeout");

        // finish the action
        owner.owner.player.finishAction();
    }

    /**
     * On failure the wait timer is kept and the action does not finish, so the pseudo player
     * stays in the PvP state.
     */
    @Override // from superclass
    public final void requestFailed (Exception cause)
    {
        owner.owner.player.fail("couldn't withdraw pvp: already in?",
            cause.getMessage());
    }

    PvpWithdrawResult (PvpWithdrawTimeout owner, String desc)
    {
        super(desc);
        this.owner = owner;
    }

    private PvpWithdrawTimeout owner;
}
