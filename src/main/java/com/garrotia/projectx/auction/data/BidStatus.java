package com.garrotia.projectx.auction.data;

/**
 * Records the current caller's bid status with respect to a particular listing. A user is either
 * the high bidder, has not bid at all, is currently outbid, or is just watching the auction.
 */
public enum BidStatus
{
    /** Auction has not received a bid. */
    NO_BID,

    /** Auction has received a bid. */
    BID,

    /** The caller is winning the auction. */
    HIGH_BIDDER,

    /** The caller has been outbid. */
    OUTBID,

    /** The caller has not bid, but is keeping an eye on the auction. */
    WATCHING;
}
