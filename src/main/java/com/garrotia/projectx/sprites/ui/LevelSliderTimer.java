package com.garrotia.projectx.sprites.ui;

import com.samskivert.util.RunQueue;

/**
 * The timer used to apply the level slider after a short delay.
 */
final class LevelSliderTimer extends com.samskivert.util.Interval
{
    /**
     * Creates a new timer.
     */
    LevelSliderTimer (BattleSpritePanel panel, RunQueue runQueue)
    {
        super(runQueue);
        this.panel = panel;
    }

    // documentation inherited
    @Override
    public final void expired ()
    {
        // Runs on the run queue given at construction. The panel skips the request if the level is
        // unchanged.
        panel.applyLevelSlider();
    }

    /** The panel in which we're executing. */
    private BattleSpritePanel panel;
}
