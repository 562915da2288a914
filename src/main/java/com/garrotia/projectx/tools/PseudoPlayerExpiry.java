package com.garrotia.projectx.tools;

import com.samskivert.util.al;

/**
 * Expires a reconnect wait.
 */
final class PseudoPlayerExpiry extends PseudoPlayer.ReconnectWait
{
    /**
     * Advances to the turn after the owner's current one; the turn number is read when the wait
     * expires, not when it was created.
     */
    @Override // from superclass
    public final void expired ()
    {
        // move to the next turn
        owner.pseudoPlayer.startTurn(owner.turn + 1);
    }

    PseudoPlayerExpiry (PseudoPlayerExpiryTask owner, al timer)
    {
        // The timer goes to the superclass, which decides when expired() runs.
        super(timer);
        this.owner = owner;
    }

    private PseudoPlayerExpiryTask owner;
}
