package com.garrotia.projectx.tools;

import com.samskivert.util.RunQueue;
import com.garrotia.projectx.dungeon.data.LevelPartyObject;

/**
 * When the wait expires, marks the party as ready on the pending floor's level party object.
 */
final class PseudoPlayerClosure11 extends PseudoPlayer.ReconnectWait
{
    private PseudoPlayer.PendingFloorListener partyTracker;

    PseudoPlayerClosure11 (PseudoPlayer.PendingFloorListener listener, RunQueue queue)
    {
        super(queue);
        partyTracker = listener;
    }

    @Override
    public final void expired ()
    {
        ((LevelPartyObject)partyTracker.player.placeObject).levelPartyService
            .setReady(true);
    }
}
