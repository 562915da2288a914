/*
 * Waits on the given run queue, then restarts the observer's player when the wait expires.
 */
package com.garrotia.projectx.tools;

import com.samskivert.util.RunQueue;

final class RestartTimer extends PseudoPlayer.ReconnectWait
{
    private LogonObserver owner;

    RestartTimer (LogonObserver observer, RunQueue queue)
    {
        super(queue);
        owner = observer;
    }

    @Override
    public final void expired ()
    {
        owner.player.start();
    }
}
