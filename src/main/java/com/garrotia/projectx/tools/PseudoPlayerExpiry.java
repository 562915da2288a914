package com.garrotia.projectx.tools;

import com.samskivert.util.al;

/**
 * Expires a reconnect wait.
 */
final class PseudoPlayerExpiry extends PseudoPlayer.ReconnectWait
{
    /**
     * Retries the knight creation with the owner's next attempt number.
     */
    @Override // from superclass
    public final void expired ()
    {
        // make the next attempt
        owner.player.createKnight(owner.attempt + 1);
    }

    PseudoPlayerExpiry (PseudoPlayerExpiryTask owner, al timer)
    {
        // The timer goes to the superclass, which decides when expired() runs.
        super(timer);
        this.owner = owner;
    }

    private PseudoPlayerExpiryTask owner;
}
