package com.garrotia.projectx.trade.cart;

import com.samskivert.util.E;
import com.samskivert.util.al;

/**
 * Used to delay the enabling of the Confirm button.
 */
final class ConfirmDelayTimer extends E {
    public ConfirmDelayTimer (TradeWindow window, al runQueue) {
        super(runQueue);
        _window = window;
    }

    @Override
    public final void expired () {
        // Passes false, so once the delay is over the button is enabled directly instead of
        // rescheduling.
        _window.updateConfirmEnabled(false);
    }

    private TradeWindow _window;
}
