package com.garrotia.projectx.trade.cart;

import com.garrotia.projectx.client.ProjectXPrefs;
import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Handles a trade commit confirmation dialog.
 */
final class CommitConfirmDialog extends ConfirmDialog {

    /**
     * Constructs a new commit confirmation dialog.
     */
    CommitConfirmDialog (TradeCartWindow cart, ProjectXContext ctx,
                         String namespace, String message, String cancelMessage,
                         String okMessage, ProjectXPrefs.ConfirmPrompt prompt) {
        super(ctx, namespace, message, cancelMessage, okMessage, prompt);
        _cart = cart;
    }

    @Override
    protected void onConfirm () {
        // The trade is submitted only when the player confirms; cancelling leaves the cart as it
        // was.
        _cart.submitTrade();
    }

    /** A reference to the cart that we're confirming. */
    private TradeCartWindow _cart;
}
