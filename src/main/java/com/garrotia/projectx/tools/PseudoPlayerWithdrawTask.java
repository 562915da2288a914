/*
 * On a successful withdrawal result, logs that the pvp game is awaited. It then starts PVP_WAIT
 * timing on the player. Finally it schedules a PvpWithdrawTimeout on the player's run queue for
 * 60000 ms, one minute. The timeout is kept in the player's pvpWaitTimer field.
 */
package com.garrotia.projectx.tools;

import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.pvp.client2.PvpGameListener;
import com.garrotia.projectx.pvp.data.PvpKey;

final class PseudoPlayerWithdrawTask extends PseudoPlayer.TimedResult<Object>
{
    private PvpKey key;
    final PvpGameListener client;
    final PseudoPlayer player;

    PseudoPlayerWithdrawTask (PseudoPlayer owner, ProjectXCodes.ClientTimingType type, PvpKey pvpKey, PvpGameListener gameListener)
    {
        // Binds the inner TimedResult superclass to the owning player.
        owner.super(type);
        player = owner;
        key = pvpKey;
        client = gameListener;
    }

    @Override
    public final void ag (Object result)
    {
        super.ag(result);
        PseudoPlayer.log.e("Waiting for pvp game to start...", "ms", 60000L, "key", key);
        player.startTiming(ProjectXCodes.ClientTimingType.PVP_WAIT);
        player.pvpWaitTimer = new PvpWithdrawTimeout(this, player.runQueue);
        player.pvpWaitTimer.schedule(60000L);
    }
}
