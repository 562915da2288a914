package com.garrotia.projectx.auction.data;

import com.google.common.collect.ComparisonChain;
import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.projectx.auction.util.AuctionPricing;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.util.N;

/**
 * Stores the displayable information about a particular listing.
 */
public class ListingInfo extends SimpleStreamableObject
    implements Comparable
{
    /** The id of the auction. */
    public long auctionId;

    /** The caller's bid status. */
    public BidStatus bidStatus;

    /** The time remaining in words. */
    public TimeLeft timeLeft;

    /** The buy it now price. */
    public int buyPrice;

    /** The bid price. */
    public int bidPrice;

    /** The name of this item. */
    public String name;

    /** The args for the featured item. */
    public byte[] args;

    /** The count of this item. */
    public int count;

    /** Whether this is a listing that belongs to the caller. */
    public boolean myAuction;

    /** Optional only if this is a featured item. */
    public FeaturedInfo featured;

    /**
     * Creates a listing info object with the given properties.
     */
    public ListingInfo (
            long auctionId, BidStatus bidStatus, TimeLeft timeLeft,
            int buyPrice, int bidPrice,
            String name, byte[] args,
            int count, boolean myAuction, FeaturedInfo featured)
    {
        this.auctionId = auctionId;
        this.bidStatus = bidStatus;
        this.timeLeft = timeLeft;
        this.buyPrice = buyPrice;
        this.bidPrice = bidPrice;
        this.name = name;
        this.args = args;
        this.count = count;
        this.myAuction = myAuction;
        this.featured = featured;
    }

    /**
     * Creates an empty listing info object.
     */
    public ListingInfo ()
    {
    }

    /**
     * Gets the proper translation catalog key corresponding to the time left on the listing.
     */
    public final String getTimeLeftKey ()
    {
        // A null time left gives an empty key rather than failing.
        return (timeLeft == null) ? N.taint("") : "m." + timeLeft.name().toLowerCase();
    }

    /**
     * Gets the proper translation catalog key corresponding to the time left label on the listing.
     */
    public final String getTimeLeftLabel ()
    {
        if (timeLeft != null) {
            switch (timeLeft) {
            case ENDED: return "TimeEnded";
            case CANCELLED: return "TimeCancelled";
            }
        }
        return "Label";
    }

    /**
     * Gets the proper label corresponding to the caller's status with respect to the listing.
     */
    public final String getStatusLabel ()
    {
        if (!isUnique()) {
            // Multi-item featured listings show the remaining count instead of a bid status, so
            // featured is non-null here.
            return N.tcompose("m.remaining", PseudoPlayer.formatCount(featured.remaining));
        }

        // Ended listings map the bid status to an outcome key; other statuses fall through to the
        // general keys.
        if (timeLeft == TimeLeft.ENDED) {
            switch (bidStatus) {
            case HIGH_BIDDER: return "m.winner";
            case BID: return "m.sold";
            case NO_BID: return "m.unsold";
            }
        }

        switch (bidStatus) {
        // WATCHING is resolved from the admin catalog; every other status becomes "m." plus its
        // lowercase name.
        case WATCHING: return N.I("admin", "m.watch");
        }
        return "m." + bidStatus.name().toLowerCase();
    }

    /**
     * Gets the proper style corresponding to the caller's status with respect to the listing.
     */
    public final String getStatusStyle ()
    {
        if (isUnique()) {
            // Only the seller of an ended listing sees BID as a win style and NO_BID as an outbid
            // style.
            boolean ended = myAuction && timeLeft == TimeLeft.ENDED;

            switch (bidStatus) {
            case HIGH_BIDDER: return "StatusHighBid";
            case BID: return ended ? "StatusHighBid" : "StatusNeutral";
            case NO_BID: return ended ? "StatusOutBid" : "StatusNeutral";
            case OUTBID: return "StatusOutBid";
            }
        }
        return "StatusNeutral";
    }

    /**
     * Determines whether this listing is for a single item.
     */
    public final boolean isUnique ()
    {
        // A null featured info or a total of one counts as a single item.
        return featured == null || featured.total == 1;
    }

    /**
     * Checks whether the caller is bidding on this item.
     */
    public final boolean isBidding ()
    {
        switch (bidStatus) {
        case HIGH_BIDDER:
        case WATCHING:
        case OUTBID:
            return true;

        default:
            return false;
        }
    }

    /**
     * Returns whether the caller can bid on this item.
     */
    public final boolean canBid ()
    {
        return !myAuction && isActive() && isUnique();
    }

    /**
     * Returns whether the caller can buy this item outright.
     */
    public final boolean canBuyNow ()
    {
        return !myAuction && isActive() && buyPrice != 0;
    }

    /**
     * Returns the price that is currently displayed.
     */
    public final int getDisplayPrice ()
    {
        return AuctionPricing.computeDisplayPrice(
                bidPrice, buyPrice, bidStatus == BidStatus.NO_BID);
    }

    /**
     * Determines whether the listing can be bid on by the caller. Support users can bid as long as
     * they are not currently bidding.
     */
    public final boolean isBiddable (PlayerObject player)
    {
        // Needs a non-null player with tokens; only support users pass this check.
        return player.tokens.isSupport() && canBid() && !isBidding();
    }

    /**
     * Determines whether the listing can be canceled by the caller.
     */
    public final boolean canWithdraw (PlayerObject player)
    {
        // Owners may withdraw only before any bid; support users may withdraw any active listing.
        return isActive() && ((myAuction && bidStatus == BidStatus.NO_BID) || player.tokens.isSupport());
    }

    /**
     * Returns whether this listing is still ongoing.
     */
    public final boolean isActive ()
    {
        if (timeLeft != null) {
            switch (timeLeft) {
            case ENDED:
            case CANCELLED:
                return false;
            }
        }
        return true;
    }

    @Override // from Object
    public int hashCode ()
    {
        // Folds the 64-bit id into an int, consistent with equals, which compares only the id.
        return (int)(auctionId ^ (auctionId >>> 32));
    }

    @Override // from Object
    public boolean equals (Object other)
    {
        if (!(other instanceof ListingInfo)) {
            return false;

        } else {
            ListingInfo that = (ListingInfo) other;
            return this.auctionId == that.auctionId;
        }
    }

    // from Comparable
    public int compareTo (Object other)
    {
        ListingInfo that = (ListingInfo) other;
        // Ordering is by enum order of time left, so ENDED and CANCELLED come last, with ties
        // broken by id.
        return ComparisonChain.start()
                .compare(this.timeLeft, that.timeLeft)
                .compare(this.auctionId, that.auctionId)
                .result();
    }
}
