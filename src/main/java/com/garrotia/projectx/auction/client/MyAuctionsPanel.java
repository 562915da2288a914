/*
 * Shows the listings the player is bidding on, filtered to those where isBidding() holds, and
 * keeps them current while the panel is on screen. wasAdded registers a listener on the player
 * object and wasRemoved removes it, so outbid changes refresh the list only while the panel is
 * shown. The first addition shows a loading state and fetches bids; later additions fetch again
 * only if the outbid flag is already set. Each fetch goes through the auction service, and its
 * result empties the panel and passes the new list to the shared AuctionDialog.
 */
package com.garrotia.projectx.auction.client;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.samskivert.util.ac;
import com.garrotia.opengl.gui.ConfigurableWidget;
import com.garrotia.opengl.gui.ay;
import com.garrotia.presents.dobj.AttributeChangedEvent;
import com.garrotia.presents.dobj.AttributeListener;
import com.garrotia.projectx.auction.data.AuctionGroups;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.data.PlayerObject;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * Displays the auction listings the player has bid on.
 */
public final class MyAuctionsPanel extends ConfigurableWidget
    implements AuctionGroups
{
    private ProjectXContext _ctx;
    protected AuctionDialog bidView;

    /** Maintains the scrollable listing of auction listings. */
    protected AuctionPanel listings;

    private boolean initialized;

    public MyAuctionsPanel (ProjectXContext ctx, AuctionDialog bv)
    {
        super(ctx, "ui/auction/parts/mybids.dat");
        _ctx = ctx;
        bidView = bv;

        // The predicate casts each element to ListingInfo, so only ListingInfo values may reach
        // it.
        listings = new AuctionPanel(
                    ctx, (ay) getComponent("listings"), bidView,
                    "m.no_mybids", new
                    Predicate()
                    {
                        public final boolean apply (final Object l)
                        {
                            return ((ListingInfo) l).isBidding();
                        }
                    }
            );
    }

    @Override
    protected final void wasAdded ()
    {
        super.wasAdded();
        // Clears old status text on the shared dialog, because the same label is handed to
        // ButtonSet for each fetch.
        bidView.statusLabel.setText("");

        // listen for changes to the outbid flag
        final PlayerObject user = _ctx.getPlayerObject();
        // Added on every display and removed in wasRemoved; the two must stay paired or a hidden
        // panel would keep refreshing.
        user.addListener(outbidListener);

        // initialized starts false, so the first display always fetches; after that, a redisplay
        // fetches only while the outbid flag is set.
        if (!initialized) {
            initialized = true;
            listings.showLoading();
            refreshBids(false);
        } else {
            if (user.outbid) {
                refreshBids(false);
            }
        }
    }

    @Override
    protected final void wasRemoved ()
    {
        super.wasRemoved();
        _ctx.getPlayerObject().removeListener(outbidListener);
    }

    // refreshes items that I'm in the bidlist
    protected final void refreshBids (final boolean reselect)
    {
        // fetch my new bids
        _ctx.getClient().requireService(AuctionService.class).getMyBids(
            new ButtonSet(_ctx, bidView.statusLabel, "auction")
            {
                @Override
                public final void requestProcessed (final Object lo)
                {
                    List<ListingInfo> list = (List<ListingInfo>) lo;
                    // The selection is read before the panel is emptied so it can be restored if
                    // the fetched list still holds it.
                    final ListingInfo current = listings.getSelectedListing();

                    ac.sort(list);

                    // Emptying first means listings that getMyBids no longer returns do not
                    // linger.
                    listings.setListings(ImmutableList.<ListingInfo> of());
                    bidView.addListings(list);
                    // reselect is true only for refreshes started by the outbid listener; a null
                    // or missing selection skips the update.
                    if (list.contains(current)) {
                        listings.updateListing(current, reselect);
                    }
                }
            });
    }

    private AttributeListener outbidListener = new AttributeListener()
        {
            public final void attributeChanged(final AttributeChangedEvent e)
            {
                // Only a change to outbid that becomes true triggers a refresh; clearing the flag
                // does nothing.
                if ("outbid".equals(e.getName())) {
                    if ((Boolean) e.getValue()) {
                        refreshBids(true);
                    }
                }
            }
        };
}
