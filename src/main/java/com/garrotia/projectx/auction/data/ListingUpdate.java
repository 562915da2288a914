package com.garrotia.projectx.auction.data;

import com.garrotia.io.SimpleStreamableObject;

/**
 * Stores an auction update.
 */
public class ListingUpdate extends SimpleStreamableObject
{
    /** The latest listing info. */
    public ListingInfo listing;

    /** The message associated with this update. */
    public String msg;

    /** Used for unserialization. */
    public ListingUpdate ()
    {
    }

    /** Creates an update with the given listing and message. */
    public ListingUpdate (ListingInfo listing, String msg)
    {
        // The message is stored beside the listing so one update carries both.
        this.listing = listing;
        this.msg = msg;
    }

}
