/*
 * Shows the cart's queued status messages one per expiry, every 2200 ms as scheduled by
 * startMessageTimer; once the queue is empty it stops itself and resets the status line and
 * buttons.
 */
package com.garrotia.projectx.trade.cart;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

final class StatusMessageTimer extends Interval
{

    StatusMessageTimer (TradeCartWindow cart, RunQueue elm)
    {
        super(elm);
        _cart = cart;
    }

    @Override
    public void expired ()
    {
        String message = _cart._pendingMessages.poll();
        if (message == null) {
            cancel();
            // Nulling the field lets updateButtons re-enable confirm and lets showStatusMessage
            // start a fresh timer.
            _cart._messageTimer = null;
            _cart._status.setText("");
            _cart.updateButtons();
            return;
        }
        _cart._status.setStatus("trade", message, true);
    }

    private TradeCartWindow _cart;
}
