package com.garrotia.projectx.auction.client;

import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.projectx.auction.data.ListingUpdate;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

/** Listener for the reply to a bid or buyout on the selected listing. */
final class ListingActionHandler extends ButtonSet<ListingUpdate>
{
    ListingActionHandler (AuctionPanel panel, ProjectXContext ctx, StatusLabel statusLabel,
        String bundle, boolean isBuy)
    {
        super(ctx, statusLabel, bundle);
        this.panel = panel;
        _isBuy = isBuy;
    }

    /**
     * Sets the action run once the request has finished, whether it succeeded or failed.
     */
    ListingActionHandler whenDone (Runnable onDone)
    {
        _onDone = onDone;
        return this;
    }

    /**
     * Passes the updated listing to the dialog and, after a bid, locks the buyout for a moment.
     */
    @Override
    public void handleResult (ListingUpdate update)
    {
        super.handleResult(update);
        if (update != null) {
            panel.controller.updateListing(update);
        }
        // Only bids lock the buyout. Each bid replaces the panel's timer with a new one running
        // PENDING_DELAY, two seconds.
        if (!_isBuy) {
            panel.pendingActionTimer = new PendingActionTimer(this, _ctx.getApp().getRunQueue());
            panel.pendingActionTimer.schedule(PENDING_DELAY);
        }
        // Runs after the listing update and the timer, so the done action sees both.
        done();
    }

    @Override
    public void b (Exception cause)
    {
        super.b(cause);
        // Runs the done action here too, so it fires on both paths.
        done();
    }

    private void done ()
    {
        // A done action is optional.
        if (_onDone != null) {
            _onDone.run();
        }
    }

    AuctionPanel panel;

    private boolean _isBuy;

    private Runnable _onDone;

    /** How long the buyout stays locked after a bid, in milliseconds. */
    private static final long PENDING_DELAY = 2000L;
}
