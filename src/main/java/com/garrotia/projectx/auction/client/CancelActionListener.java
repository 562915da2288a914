package com.garrotia.projectx.auction.client;

import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;

/**
 * Opens a confirmation dialog before cancelling the selected listing.
 */
final class CancelActionListener implements ActionListener
{
    CancelActionListener (AuctionPanel panel)
    {
        this.panel = panel;
    }

    /**
     * Creates a confirmation dialog with a custom message.
     */
    public final void actionPerformed (ActionEvent event)
    {
        // Determine a custom dialog message to display to the user.
        String message = panel.selectedListing.myAuction ?
            "m.cancel_confirm" : "m.cancel_support";

        // Create and show the dialog.
        CancelConfirmDialog dialog = new CancelConfirmDialog(this,
            panel._ctx, "auction", message,
            "b.cancel_cancel", "b.cancel_confirm");
        dialog.show();
    }

    final AuctionPanel panel;
};
