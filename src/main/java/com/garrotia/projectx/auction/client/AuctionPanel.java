package com.garrotia.projectx.auction.client;

import com.google.common.base.Objects;
import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Maps;
import com.samskivert.util.Interval;
import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.au;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.ButtonGroup;
import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.auction.data.AuctionGroups;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.auction.data.ListingUpdate;
import com.garrotia.projectx.auction.util.AuctionPricing;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.client.ui.NumericDocument;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;
import com.garrotia.util.N;

import java.util.List;
import java.util.Map;

/**
 * Displays auction listings along with the bidding and listing action UI.
 */
public final class AuctionPanel
    implements AuctionGroups
{
    public AuctionPanel (ProjectXContext ctx, ay ui, AuctionDialog controller,
            String noneMessage, final Predicate<ListingInfo> filter)
    {
        _ctx = ctx;
        this.controller = controller;

        // Use the blank message as the title at first.
        titleLabel = new Label(ctx, "");
        // The label shows this text until listings arrive, and setListings re-adds it whenever the
        // list is empty.
        setTitle(noneMessage);

        // Get the container and set up the bidding UI.
        bidPanel = (Container)ui.getComponent("bid_panel");
        // The numeric document keeps the field parseable, so bid() can cast getValue() to Integer.
        bidPriceField = (au)ui.getComponent("bid_price");
        bidPriceField.setDocument(new NumericDocument());
        bidButton = (e_2)ui.getComponent("bid");
        bidButton.addListener$2eebd3b8(new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                bid();
            }
        });
        buyButton = (e_2)ui.getComponent("buy");
        buyButton.addListener$2eebd3b8(new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                buyNow();
            }
        });
        watchButton = (e_2)ui.getComponent("watch");
        watchButton.addListener$2eebd3b8(new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                watch();
            }
        });
        cancelButton = (e_2)ui.getComponent("cancel");
        // Cancel goes through a confirmation dialog rather than calling cancel() directly.
        cancelButton.addListener$2eebd3b8(new CancelActionListener(this));
        previewButton = (e_2)ui.getComponent("preview");
        previewButton.addListener$2eebd3b8(new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                preview();
            }
        });

        // Get the container for the listings.
        listingsContainer = (Container)ui.getComponent("container");

        // Add the listener for selection of listings.
        listingsGroup.addListener(new ActionListener() {
            public final void actionPerformed (ActionEvent event) {
                setSelectedListing((ListingInfo)
                    ((ToggleButton)event.getArgument()).getArgument());
            }
        });

        // Set the message as the title and un-select any listing.
        setListings(ImmutableList.<ListingInfo>of());

        // Add the listener for listing updates.
        controller.listeners.add(new ListingUpdateHandler(this, _ctx, "auction", filter));

        // Nothing is selected at first.
        setSelectedListing(null);
    }

    /**
     * Sets the title of the panel.
     */
    public final void setTitle (String message)
    {
        titleLabel.setText(_ctx.xlate("auction", message));
    }

    /**
     * Show a blank "loading" panel.
     */
    public final void showLoading ()
    {
        clear();
        // The loading label replaces every listing, and clear() deselects, so the bid UI is
        // disabled while loading.
        listingsContainer.add(new Label(_ctx,
            _ctx.xlate("auction", "m.loading")));
    }

    /**
     * Sets the displayed listings.
     */
    public final void setListings (List<ListingInfo> listings)
    {
        clear();
        if (listings.isEmpty()) {
            // The title label doubles as the empty-list message.
            listingsContainer.add(titleLabel);
        } else {
            for (ListingInfo listing : listings) {
                addListing(listing);
            }
        }
    }

    /**
     * Add the given listing to the panel.
     */
    public final void addListing (ListingInfo info)
    {
        // Remove the title label, if it's still here.
        if (null != titleLabel.getParent()) {
            // The title label is removed only when the first listing arrives, so it never sits
            // beside real listings.
            listingsContainer.remove(titleLabel);
        }

        // Add the listing widget.
        ListingPanel widget = new ListingPanel(_ctx, info);
        listingsContainer.add(widget);
        listingsGroup.add(widget.getSelectButton());
        // Keyed by auctionId; a second listing with the same ID replaces the map entry, but both
        // widgets stay in the container.
        listingWidgets.put(info.auctionId, widget);
    }

    /**
     * Returns the selected listing.
     */
    public final ListingInfo getSelectedListing ()
    {
        return selectedListing;
    }

    /**
     * Update the given listing
     * @param showUpdate true if the UI should be given visual indication
     * in the case where the selected listing changes due to external events
     */
    public final void updateListing (ListingInfo info, boolean showUpdate)
    {
        // If the update is null, just select an arbitrary value just to
        // clear the selection.
        if (info == null) {
            // Index 0 is the blank entry that clear() adds, so selecting it deselects every real
            // listing.
            listingsGroup.setSelectedIndex(0);
            return;
        }

        // Update this listing in the list.
        ListingPanel widget = listingWidgets.get(info.auctionId);
        if (widget != null) {
            // Selecting the widget fires the group listener, which runs setSelectedListing with
            // the widget's argument.
            listingsGroup.setSelected(widget.getSelectButton());
            ListingInfo selinfo = (ListingInfo)widget.getSelectButton().
                getArgument();

            // If the new info is different for the selected item, cancel
            // any current timer.
            if (showUpdate && (selinfo.bidPrice != info.bidPrice)) {
                cancelSelectedUpdateTimer();

                // Disable the bid buttons for a few seconds as a UI effect.
                selectedUpdateTimer = new SelectedUpdateTimer(this,
                    _ctx.getApp().getRunQueue());
                // 2000 ms; SelectedUpdateTimer clears the field and re-enables the bid controls
                // when it expires.
                selectedUpdateTimer.schedule(2000);
                controller.statusLabel.setStatus("auction", "e.selected_updated", true);
                updateUI();
            }
        }
    }

    /**
     * Remove all listing widgets.
     */
    private void clear ()
    {
        listingWidgets.clear();
        listingsContainer.removeAll();
        listingsGroup.removeAll();

        // Add a 'blank' to the group for when no listings are shown.
        ToggleButton select = new ToggleButton(_ctx, "");
        // Index 0 of the group; updateListing(null) selects it to mean no selection.
        listingsGroup.add(select);

        // Un-select any listing.
        setSelectedListing(null);
    }

    /** Disable the selected update timer. */
    private void cancelSelectedUpdateTimer ()
    {
        if (selectedUpdateTimer != null) {
            selectedUpdateTimer.cancel();
            selectedUpdateTimer = null;
        }
    }

    /**
     * Called when a listing has been selected.
     */
    protected final void setSelectedListing (ListingInfo selected)
    {
        // If the selection changes, cancel any active timer.
        if (!Objects.equal(this.selectedListing, selected)) {
            // The timer only suppresses bidding on the listing it was started for.
            cancelSelectedUpdateTimer();
        }

        // Initialize these to default state.
        this.selectedListing = selected;
        previewButton.setEnabled(true);
        controller.statusLabel.setText("");

        // Hide or show the bid panel.
        setButtonActive(bidPanel, selected != null && !selected.myAuction);

        // Hide or show the cancel button.
        setButtonActive(cancelButton, selected != null
            && selected.canWithdraw(_ctx.getPlayerObject()));

        // Hide or show 'watch' button.
        setButtonActive(watchButton, selected != null
            && selected.isBiddable(_ctx.getPlayerObject()));

        // Set the bidding price if estimated or buyable.
        bidPriceField.setText((selected == null || !(selected.canBid() || selected.canBuyNow()))
            ? "" : String.valueOf(selected.getDisplayPrice()));

        // Update the button states.
        updateUI();
    }

    /**
     * Update the enabled state of the bidding UI elements.
     */
    protected final void updateUI ()
    {
        // A listing is usable if one is selected and no bid is pending.
        boolean selected = !bidPending && (selectedListing != null);
        boolean canBid = selected && selectedListing.canBid();
        boolean canBuyNow = selected && selectedListing.canBuyNow();
        boolean noSelectedTimer = selectedUpdateTimer == null;
        boolean noPendingTimer = pendingActionTimer == null;

        // The preview button should be enabled if a) a listing is selected
        // and b) the item it corresponds to can be previewed.
        setButtonActive(previewButton, selected
            && Item.getOriginal(
                _ctx.getConfigManager(), getPreviewConfigRef()).isPreviewable());
        cancelButton.setEnabled(selected);
        watchButton.setEnabled(selected);

        // The bid functionality is disabled if there is a selected timer
        // pending, which gives UI feedback on an update.
        bidButton.setEnabled(canBid && noSelectedTimer);
        // Buy is gated by the pending-action timer instead, so a fresh price update does not block
        // buyout.
        bidPriceField.setEnabled(canBid && noSelectedTimer);

        // The buy functionality is disabled if there is a timer pending
        // from a previous bid request.
        buyButton.setEnabled(canBuyNow && noPendingTimer);
    }

    private static void setButtonActive (q w, boolean active)
    {
        w.setHoverable(active);
        // Alpha 0 hides the widget but keeps its layout space; hoverable false stops interaction.
        w.setAlpha(active ? 1f : 0f);
    }

    /**
     * Returns the config reference of the selected listing's item.
     */
    private ConfigReference<ItemConfig> getPreviewConfigRef ()
    {
        return AuctionPricing.referenceFor(
            selectedListing.name, selectedListing.args);
    }

    /**
     * Previews the item of the selected listing.
     */
    protected final void preview ()
    {
        // If the item can't be previewed, disable the button.
        if (!_ctx.getPreviewer().showPreview(getPreviewConfigRef())) {
            // The button stays disabled until the next selection change re-enables it in
            // setSelectedListing.
            controller.statusLabel.setStatus("auction", "e.no_preview", true);
            previewButton.setEnabled(false);
        }
    }

    /**
     * Watches the selected listing.
     */
    protected final void watch ()
    {
        _ctx.getClient().requireService(AuctionService.class).cancelListing(
                selectedListing.auctionId, createBidCallback(false));
    }

    /**
     * Place a bid on an auction. If the bid exceeds the buyout amount,
     * a buyout will result.
     */
    protected final void bid ()
    {
        // If the input amount exceeds a buy amount if it exists, place
        // that amount instead.
        int amount = ((Integer)bidPriceField.getValue()).intValue();
        // buyPrice 0 means there is no buyout. Example: an input of 500 with buyPrice 300 places
        // 300.
        if (selectedListing.buyPrice != 0) {
            amount = Math.min(amount, selectedListing.buyPrice);
        }
        placeBid(amount);
    }

    /**
     * Instantly buys the listing.
     */
    protected final void buyNow ()
    {
        placeBid(selectedListing.buyPrice);
    }

    /**
     * Places the given bid amount on the active item.
     */
    private void placeBid (int amount)
    {
        // Guest bids are not allowed.
        if (_ctx.getPlayerObject().isAnonymous()) {
            _ctx.getApp().promptUpgrade();
            return;
        }

        // If the new amount does not exceed the old, disallow the bid
        int oldAmount = selectedListing.getDisplayPrice();
        // A bid equal to the display price is accepted; only a lower amount is rejected.
        if (amount < oldAmount) {
            controller.statusLabel.setStatus("auction",
                N.tcompose("e.bid_insufficient", Integer.valueOf(oldAmount)), true);
            return;
        }

        // Disable the UI while pending the reply.
        bidPending = true;
        updateUI();

        _ctx.getClient().requireService(AuctionService.class).browseListings(
            selectedListing.auctionId, amount,
            createBidCallback(amount == selectedListing.buyPrice));
    }

    /**
     * Cancels a listing.
     */
    protected final void cancel ()
    {
        // Disable the UI while pending the reply.
        bidPending = true;
        updateUI();

        _ctx.getClient().requireService(AuctionService.class).buyListing(
            selectedListing.auctionId, createBidCallback(false));
    }

    /**
     * Create a bid callback and disables the UI while pending the reply.
     */
    private ButtonSet<ListingUpdate> createBidCallback (boolean isBuy)
    {
        final AuctionPanel panel = this;

        // If a pending timer is running currently, cancel it first.
        if (pendingActionTimer != null) {
            // Only one pending-action timer exists at a time; starting a new request cancels the
            // old one.
            panel.pendingActionTimer.cancel();
            panel.pendingActionTimer = null;
        }

        // Create the bid callback which re-enables the UI once the
        // request is done.
        return new ListingActionHandler(this, _ctx, controller.statusLabel, "auction", isBuy).whenDone(
            new Runnable() {
                // Runs when the request finishes, whether it succeeded or failed, and re-enables
                // the UI.
                public final void run ()
                {
                    bidPending = false;
                    updateUI();
                }
            });
    }

    /** ProjectX context. */
    protected ProjectXContext _ctx;

    /** Mapping from listing IDs to listing panels. */
    protected Map<Long, ListingPanel> listingWidgets = Maps.newHashMap();

    /** The container for the listing panels. */
    private Container listingsContainer;

    /** The title label, shown when there are no listings. */
    private Label titleLabel;

    /** Main controller. */
    protected AuctionDialog controller;

    /** Container for the bidding interface. */
    private Container bidPanel;

    /** Listing panel selection group. */
    private ButtonGroup listingsGroup = new ButtonGroup();

    /** The currently selected listing. */
    protected ListingInfo selectedListing;

    /** The bid price field. */
    private au bidPriceField;

    private e_2 previewButton;
    private e_2 bidButton;
    private e_2 buyButton;
    private e_2 watchButton;
    private e_2 cancelButton;

    /** When true, a bid is pending. The UI is disabled while waiting for
     * a reply. */
    protected boolean bidPending;

    /** Timer used to disable UI for selected listing update effects. */
    protected Interval selectedUpdateTimer;

    /** Timer used to disable UI for listing action effects. */
    protected Interval pendingActionTimer;

}
