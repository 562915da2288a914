package com.garrotia.projectx.auction.data;

import com.garrotia.io.Streamable;

/**
 * Stores displayable info for a featured listing.
 */
public class FeaturedInfo implements Streamable
{
    /** The number of items that can still be bought. */
    public short remaining;

    /** The amount of items in total. */
    public short total;

    /**
     * Creates a featured info object with the given components.
     */
    public FeaturedInfo (short remaining, short total)
    {
        // Both counts are shorts, so each is limited to 32,767.
        this.remaining = remaining;
        this.total = total;
    }

    /**
     * Creates an empty featured info of zero total.
     */
    public FeaturedInfo ()
    {
    }
}
