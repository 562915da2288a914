/*
 * Repeating interval that blinks an energy display's label by toggling its alpha, then sets the
 * new energy text and hands off to a highlight-clearing timer.
 */
package com.garrotia.projectx.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

final class FlashTimer extends Interval {
    FlashTimer(EnergyDisplay display, RunQueue runQueue, String text) {
        super(runQueue);
        this.display = display;
        this.text = text;
    }

    @Override // from Interval
    public void expired ()
    {
        _flashCount++;
        // Odd counts give alpha 1 and even counts 0, so count 7 leaves the label visible.
        display.energyLabel.setAlpha(_flashCount % 2);

        if (_flashCount == 7) {
            display.energyLabel.setText(text);
            cancel();
            if (display.callback != null) {
                new FlashEndTimer(this, display._ctx.getApp().getRunQueue()).schedule(1200L);
            }
        }
    }

    private int _flashCount = 0;
    private String text;
    final EnergyDisplay display;
}
