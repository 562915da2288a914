/*
 * Handles the answer to a bid. It records the timing through the TimedResult base, then finishes
 * the action when the pseudo player is now the high bidder or the listing takes no more bids, and
 * otherwise bids on the same listing again.
 */
package com.garrotia.projectx.tools;

import com.garrotia.projectx.auction.data.BidStatus;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.auction.data.ListingUpdate;
import com.garrotia.projectx.data.ProjectXCodes;

final class AuctionBidResult extends PseudoPlayer.TimedResult
{
    private PseudoPlayer player;

    AuctionBidResult (PseudoPlayer owner, ProjectXCodes.ClientTimingType type)
    {
        owner.super(type);
        player = owner;
    }

    @Override
    public final void requestCompleted (Object result)
    {
        // The result must be a ListingUpdate; anything else throws ClassCastException before any
        // timing is recorded.
        ListingUpdate update = (ListingUpdate)result;
        super.requestCompleted(update);
        ListingInfo listing = update.listing;
        if (listing.bidStatus == BidStatus.HIGH_BIDDER) {
            player.finishAction();
            return;
        }
        if (!listing.canBid()) {
            player.finishAction();
            return;
        }
        // On this path finishAction is not called, so the action stays open for the next bid.
        player.bidOn(listing);
    }
}
