package com.garrotia.projectx.tools;

import com.samskivert.util.al;

/**
 * Exits the PvP wait queue after a certain amount of time.
 */
final class PvpWithdrawTimeout extends PseudoPlayer.ReconnectWait
{
    /**
     * Only asks to leave the queue; clearing the handle and resuming turns happen in
     * PvpWithdrawResult once the server answers.
     */
    @Override // from superclass
    public final void expired ()
    {
        // request to leave the pvp queue
        owner.client.withdraw(new PvpWithdrawResult(this, "pvp:withdraw").asListener());
    }

    PvpWithdrawTimeout (PseudoPlayerWithdrawTask owner, al timer)
    {
        super(timer);
        this.owner = owner;
    }

    final PseudoPlayerWithdrawTask owner;
}
