/*
 * When the wait expires, it finishes the current action of the player that owns the PvP frame
 * source, reached through the source's autopilot.
 */
package com.garrotia.projectx.tools;

import com.samskivert.util.RunQueue;

final class PostGameFinishTimer extends PseudoPlayer.ReconnectWait
{
    private PseudoPlayer.PvpAutopilot.PvpFrameSource playingInput;

    PostGameFinishTimer (PseudoPlayer.PvpAutopilot.PvpFrameSource source, RunQueue queue)
    {
        super(queue);
        playingInput = source;
    }

    @Override
    public final void expired ()
    {
        playingInput.autopilot.player.finishAction();
    }
}
