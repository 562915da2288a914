package com.garrotia.projectx.tools;

import com.samskivert.util.RunQueue;

final class RestartTimer extends PseudoPlayer.ReconnectWait
{
    private PseudoPlayerClosure27 owner;

    RestartTimer (PseudoPlayerClosure27 observer, RunQueue queue)
    {
        super(queue);
        owner = observer;
    }

    @Override
    public final void expired ()
    {
        // Restarts the player after the randomised retry delay.
        owner.player.start();
    }
}
