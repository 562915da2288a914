package com.garrotia.projectx.auction.client;

import com.google.common.base.Predicate;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

/** Listener for listing updates. */
final class ListingUpdateHandler extends ButtonSet<ListingInfo>
{
    ListingUpdateHandler (AuctionPanel panel, ProjectXContext ctx,
            String bundle, Predicate<ListingInfo> filter)
    {
        super(ctx, bundle);
        this.panel = panel;
        this.filter = filter;
    }

    /**
     * Updates a shown widget in place, or adds the listing if the filter accepts it.
     */
    @Override
    public final void handleResult (ListingInfo info)
    {
        // Update the display if it is shown in the panel.
        ListingPanel widget =
            panel.listingWidgets.get(Long.valueOf(info.auctionId));
        if (widget != null) {
            widget.updateDisplay(_ctx, info);

            // Update the information displayed on the selected listing.
            if (panel.selectedListing != null &&
                    info.auctionId == panel.selectedListing.auctionId) {
                // Re-selecting refreshes the bid price field and button states with the new info.
                panel.setSelectedListing(info);
            }

        // Otherwise check if the entry should be added
        } else if (filter.apply(info)) {
            // Only listings not already shown are tested against the filter.
            panel.addListing(info);
        }
    }

    private AuctionPanel panel;
    private Predicate<ListingInfo> filter;
}
