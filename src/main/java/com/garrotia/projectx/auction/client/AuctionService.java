package com.garrotia.projectx.auction.client;

import com.garrotia.presents.client.F;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.projectx.auction.data.Duration;
import com.garrotia.projectx.auction.data.Search;

/**
 * The client side of the auction service.
 */
public interface AuctionService extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    /** Get a page of matching listings.
    @param page the 0 based index of the page to load.*/
    void searchListings (Search search, int page, F listener);

    /**
     * Gets one page of a seller's listings, with the page index starting at 0.
     */
    void browseListings (long sellerId, int page, F listener);

    /** Used to cancel a listing that you created.*/
    void cancelListing (long listingId, F listener);

    /** Used to create a listing.*/
    void createListing (long itemId, int count, int bid, int bidIncrement, Duration duration,
        boolean featured, F listener);
    
    /**
     * Loads the featured listings.
     */
    void loadFeatured (F listener);
    
    /**
     * Loads the auction groups.
     */
    void loadGroups (F listener);
    
    /**
     * Buys a listing.
     */
    void buyListing (long listingId, F listener);

    /**
     * Gets the listings the player has bid on.
     */
    void getMyBids (F listener);
}
