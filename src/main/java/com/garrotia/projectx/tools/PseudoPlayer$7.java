package com.garrotia.projectx.tools;

import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.pvp.client2.PvpGameListener;
import com.garrotia.projectx.pvp.data.PvpKey;

final class PseudoPlayer$7 extends PseudoPlayer.TimedResult<Object>
{
    private PvpKey key;
    final PvpGameListener listener;
    final PseudoPlayer player;

    PseudoPlayer$7 (PseudoPlayer owner, ProjectXCodes.ClientTimingType type, PvpKey pvpKey, PvpGameListener gameListener)
    {
        owner.super(type);
        player = owner;
        key = pvpKey;
        listener = gameListener;
    }

    @Override
    public final void requestCompleted (Object result)
    {
        super.requestCompleted(result);
        // The logged 60000 ms matches the withdraw timeout scheduled below.
        PseudoPlayer.log.e("Waiting for pvp game to start...", "ms", 60000L, "key", key);
        player.startTiming(ProjectXCodes.ClientTimingType.PVP_WAIT);
        // The timeout is kept on the player rather than only scheduled.
        player.pvpWaitInterval = new PvpWithdrawTimeout(this, player.runQueue);
        player.pvpWaitInterval.schedule(60000L);
    }
}
