package com.garrotia.projectx.exchange.client;

import com.samskivert.util.E;
import com.samskivert.util.al;

/**
 * Simple implementation of a qualifying expiry timer to enforce the
 * active transition state of the confirm button.
 */
final class ExpiryTimer extends E
{
    ExpiryTimer (PurchaseWindow window, al queue)
    {
        super(queue);
        _window = window;
    }
    
    @Override // documentation inherited
    public final void expired ()
    {
        // The flag is set before the refresh, since updateConfirmEnabled reads it.
        _window._canConfirm = true;
        _window.updateConfirmEnabled();
    }
    
    private PurchaseWindow _window;
}
