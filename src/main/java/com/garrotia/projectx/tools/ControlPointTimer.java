package com.garrotia.projectx.tools;

import com.samskivert.util.RunQueue;

/**
 * Waits with the PvP frame source and has it pick a new control point when the wait expires.
 */
final class ControlPointTimer extends PseudoPlayer.ReconnectWait
{
    /**
     * The frame source whose control point is chosen; expiry does nothing else.
     */
    private PseudoPlayer.PvpAutopilot.PvpFrameSource playingInput;

    ControlPointTimer (PseudoPlayer.PvpAutopilot.PvpFrameSource source, RunQueue queue)
    {
        super(queue);
        playingInput = source;
    }

    @Override
    public final void expired ()
    {
        // Fires only once the scheduled delay has run out.
        playingInput.pickControlPoint();
    }
}
