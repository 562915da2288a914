/*
 * When the user confirms, calls cancel() on the AuctionPanel held by the CancelActionListener that
 * opened this dialog, which marks a bid pending and sends the request.
 */
package com.garrotia.projectx.auction.client;

import com.garrotia.projectx.client.ui.ConfirmDialog;
import com.garrotia.projectx.util.ProjectXContext;

/** Confirmation dialog for canceling an auction. */
final class CancelConfirmDialog extends ConfirmDialog
{
    CancelConfirmDialog (CancelActionListener listener,
        ProjectXContext ctx, String bundle, String message,
            String cancel, String confirm)
    {
        super(ctx, bundle, message, cancel, confirm);
        this.listener = listener;
    }

    @Override
    protected final void confirmed ()
    {
        listener.panel.cancel();
    }

    private CancelActionListener listener;
}
