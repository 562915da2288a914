package com.garrotia.projectx.auction.client;

import com.samskivert.util.Interval;
import com.samskivert.util.RunQueue;

/** Timer used to disable UI for selected listing update effect. */
final class SelectedUpdateTimer extends Interval
{
    SelectedUpdateTimer (AuctionPanel panel, RunQueue runQueue)
    {
        super(runQueue);
        this.panel = panel;
    }

    /**
     * Ends the post-update lockout, re-enabling the bid controls if they are otherwise allowed.
     */
    @Override
    public final void expired ()
    {
        panel.selectedUpdateTimer = null;
        panel.updateUI();
    }

    private AuctionPanel panel;
}
