package com.garrotia.projectx.tools;

import com.samskivert.util.RunQueue;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;

/**
 * When the wait expires, votes to descend to the pending floor of the level party.
 */
final class DescendVoteTimer extends PseudoPlayer.ReconnectWait
{
    private PseudoPlayer.PendingFloorListener partyTracker;

    DescendVoteTimer (PseudoPlayer.PendingFloorListener listener, RunQueue queue)
    {
        super(queue);
        partyTracker = listener;
    }

    /**
     * The player's party must be a LevelPartyObject at expiry. Any other party type fails the
     * cast.
     */
    @Override
    public final void expired ()
    {
        ((LevelPartyObject)partyTracker.player.party).levelPartyService
            .reportComplete(true);
    }
}
