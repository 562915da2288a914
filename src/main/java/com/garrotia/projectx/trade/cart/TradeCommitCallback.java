/*
 * Handles the server's reply to commitTrade, as passed from submitTrade, adding cart-specific
 * cleanup after the ButtonSet base handling on either outcome.
 */
package com.garrotia.projectx.trade.cart;

import com.garrotia.opengl.gui.StatusDisplay;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

final class TradeCommitCallback extends ButtonSet {

    TradeCommitCallback (TradeCartWindow cart, ProjectXContext ctx,
                                StatusDisplay status, String namespace)
    {
        super(ctx, status, namespace);
        _cart = cart;
    }

    @Override
    public void requestFailed (Exception cause)
    {
        super.requestFailed(cause);
        // showStatusMessage starts no timer while committing, so messages queued meanwhile resume
        // here after a 2200 ms delay.
        _cart.startMessageTimer(2200L);
    }

    @Override
    public void requestCompleted (Object result)
    {
        super.requestCompleted(result);
        // A completed trade empties the cart and drops any queued messages.
        _cart.clearCart();
        _cart._pendingMessages.clear();
    }

    private TradeCartWindow _cart;

}
