package com.garrotia.projectx.auction.data;

/**
 * Describes how much time is remaining in an auction.
 */
public enum TimeLeft
{
    /**
     * Values run from least to most time remaining, and this order drives ListingInfo sorting.
     */
    VERY_SHORT,

    SHORT,

    MEDIUM,

    LONG,

    VERY_LONG,

    /** Auction has ended. */
    ENDED,

    /** Auction was cancelled. */
    CANCELLED;
}
