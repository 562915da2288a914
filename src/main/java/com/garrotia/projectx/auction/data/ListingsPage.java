package com.garrotia.projectx.auction.data;

import com.garrotia.io.SimpleStreamableObject;

import java.util.List;

/**
 * Stores information about a page of listings.
 */
public class ListingsPage extends SimpleStreamableObject
{
    /** The number of pages. */
    public int pageCount;

    /** The actual listings. */
    public List<ListingInfo> listings;
}
