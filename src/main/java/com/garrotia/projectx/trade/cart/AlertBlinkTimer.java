package com.garrotia.projectx.trade.cart;

import com.samskivert.util.E;
import com.samskivert.util.al;

/**
 * Blinks the alert icon.
 */
final class AlertBlinkTimer extends E {
    public AlertBlinkTimer(TradeWindow window, al runQueue) {
        super(runQueue);
        _window = window;
    }

    @Override
    public final void expired () {
        // toggle the icon a few times, then stop
        if (_blinkCount-- == 0) {
            cancel();
            return;
        }
        _window._alertIcon.setVisible(_blinkCount % 2 == 1);
    }

    private TradeWindow _window;
    private int _blinkCount = 5;
}
