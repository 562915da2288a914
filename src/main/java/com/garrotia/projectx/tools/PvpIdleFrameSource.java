/*
 * Supplies idle input frames for a PvP autopilot until the game is playing, then hands frame
 * supply to a new PvP frame source.
 */
package com.garrotia.projectx.tools;

import com.garrotia.tudey.data.InputFrame;

final class PvpIdleFrameSource extends PseudoPlayer.Autopilot.IdleFrameSource
{
    private PseudoPlayer.PvpAutopilot controller;

    PvpIdleFrameSource (PseudoPlayer.PvpAutopilot autopilot)
    {
        autopilot.super();
        controller = autopilot;
    }

    @Override
    public final InputFrame nextFrame (int timestamp)
    {
        switch (controller.currentGameState()) {
            case PLAYING:
                // The new source is stored on the autopilot and asked for this same frame.
                controller.frameSource = controller.new PvpFrameSource();
                return controller.frameSource.nextFrame(timestamp);
        }
        return super.nextFrame(timestamp);
    }
}
