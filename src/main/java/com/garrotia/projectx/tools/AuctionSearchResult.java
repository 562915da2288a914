/*
 * Walks the pages of an auction search, gathering listings that can still be bid on into a shared
 * list, and then bids on a random one. Each page's result either asks the player for the next
 * page, passing along the same list and page count, or ends the search timing and then either bids
 * or finishes the action. A failed request records the failure on the search timing and finishes
 * the action.
 */
package com.garrotia.projectx.tools;

import com.samskivert.util.Randoms;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.auction.data.ListingsPage;
import com.garrotia.projectx.auction.data.Search;
import com.garrotia.projectx.data.ProjectXCodes;
import com.garrotia.projectx.util.Resulting;

import java.util.List;

final class AuctionSearchResult extends Resulting
{
    private PseudoPlayer player;
    private List<ListingInfo> results;
    private int pageIndex;
    /**
     * The page count carried over from earlier pages; on page 0 the response supplies it instead.
     */
    private int knownPageCount;
    private Search search;

    AuctionSearchResult (PseudoPlayer owner, String name, List<ListingInfo> found, int page, int pages, Search query)
    {
        super(name);
        player = owner;
        results = found;
        pageIndex = page;
        knownPageCount = pages;
        search = query;
    }

    @Override
    public final void requestFailed (Exception cause)
    {
        player.failTiming(ProjectXCodes.ClientTimingType.AUCTION_SEARCH, cause.getMessage());
        player.finishAction();
    }

    @Override
    public final void requestCompleted (Object result)
    {
        ListingsPage page = (ListingsPage)result;
        // When results is null nothing is gathered, and the search ends after this page.
        if (results != null)
            for (ListingInfo info : page.listings)
                if (info.canBid()) {
                    results.add(info);
                }
        if (results != null && results.isEmpty()) {
            // Only page 0 reads the count from the response; later pages reuse the count passed
            // along. For example, if page 0 reports 3 pages, pages 1 and 2 are requested while the
            // list stays empty.
            int pageCount = pageIndex == 0 ? page.pageCount : knownPageCount;
            int nextPage = pageIndex + 1;
            // Paging stops at the last page, and it also stops as soon as one biddable listing is
            // found, since only an empty list goes on.
            if (nextPage < pageCount) {
                player.searchAuctions(search, nextPage, pageCount, results);
                return;
            }
        }
        player.endTiming(ProjectXCodes.ClientTimingType.AUCTION_SEARCH);
        if (results == null) {
            player.finishAction();
            return;
        } else {
            // When no page held a biddable listing the list is empty, and pick returns its null
            // fallback, so bidOn receives null.
            player.bidOn(Randoms.threadLocal().pick(results, null));
        }
    }
}
