package com.garrotia.projectx.auction.client;

import com.google.common.base.Predicate;
import com.samskivert.util.Interval;
import com.garrotia.opengl.gui.au;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.e_2;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.o;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.event.ActionEvent;
import com.garrotia.opengl.gui.event.TextEvent;
import com.garrotia.opengl.gui.event.ActionListener;
import com.garrotia.opengl.gui.event.TextListener;
import com.garrotia.projectx.auction.data.AuctionGroups;
import com.garrotia.projectx.auction.data.Duration;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.auction.util.AuctionPricing;
import com.garrotia.projectx.client.ui.NumericDocument;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.trade.cart.TradeArsenalController;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Contains the UI to post and view player-owned listings.
 */
public final class MyListingsPanel extends ay
		implements AuctionGroups {
	/**
	 * isSupport is read once here, so the listing filter and duration list keep the privilege held
	 * when the panel was built.
	 */
	public MyListingsPanel(final ProjectXContext ctx, AuctionDialog controller) {
		super(ctx, "ui/auction/parts/myauctions.dat");
		_ctx = ctx;
		this.controller = controller;

		// Cache whether the user has support privileges.
		final boolean isSupport = _ctx.getPlayerObject().tokens.isSupport();

		// Set up the listings panel.
		listingsPanel = new AuctionPanel(ctx,
				(ay) getComponent("listings"), controller,
				"m.no_myauctions",
				// Show your own auctions, and featured listings for
				// support users.
				new Predicate<ListingInfo>() {
					public final boolean apply(ListingInfo info) {
						// Support users also see other players' featured listings.
						return info.myAuction || (isSupport && info.featured != null);
					}
				});

		// Create the new auction UI.
		createButton = (e_2) getComponent("create");
		createButton.addListener$2eebd3b8(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				create();
			}
		});

		// We need to add them manually to prevent adding the disabled ones
		// to the list.
		durationCombo = getAndClearComboBox("duration");
		// Durations are listed in their declared order.
		for (Duration next : Duration.values()) {
			// Support-only durations are left out of the list entirely instead of being shown
			// disabled.
			if (isSupport || !next.supportOnly()) {
				durationCombo.addItem(next, _ctx.xlate("auction", next.getKey()));
			}
		}

		// Set up the default auction values.
		durationCombo.setSelected(Duration.FOUR_HOURS);
		startBidField = (au) getComponent("start_bid");
		// getStartBid and getBuyPrice cast this field's value to Integer.
		startBidField.setDocument(new NumericDocument());
		buyPriceField = (au) getComponent("buy_price");
		buyPriceField.setDocument(new NumericDocument());

		// Set up the featured listing checkbox.
		featuredCheckbox = (CheckBox) getComponent("featured");
		// Hidden for other players, though create still sends its selected state.
		featuredCheckbox.setVisible(_ctx.getPlayerObject().tokens.isSupport());

		// Update the listing fee when the duration or featured flag changes.
		ActionListener updateFee = new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				updateListingFee();
			}
		};
		// Price edits reach the fee through updateButtons instead.
		durationCombo.addListener$2eebd3b8(updateFee);
		featuredCheckbox.addListener$2eebd3b8(updateFee);
		// The percent is multiplied by 100 for the message, so 0.05 is shown as 5.0.
		setText("fee_info", _ctx.getMessageManager().getBundle("auction").get(
				"m.listing_tip", _ctx.getServerObject().auctionWonFeePercent * 100f));

		// Enable creating the listing when the bid price updates.
		TextListener priceChangeListener = new TextListener() {
			public final void textChanged(TextEvent event) {
				updateButtons();

				// Display a status error message if the buy price is
				// below the starting bid.
				int bidAmount = getStartBid();
				int buyAmount = getBuyPrice();
				// 0 in either field means unset, so the warning appears only when both are entered
				// and buy is lower.
				String message =
					(bidAmount != 0 && buyAmount != 0 && buyAmount < bidAmount) ?
						_ctx.xlate("auction", "e.buy_must_exceed_bid") : "";
				// An empty message clears the label, wiping any earlier status on every keystroke.
				controller.statusLabel.setText(message);
			}
		};
		buyPriceField.addListener$2eebd3b8(priceChangeListener);
		startBidField.addListener$2eebd3b8(priceChangeListener);

		// Set up the stuff to create a new listing.
		itemSlotView = new ItemRules(ctx) {
			@Override
			protected final void useItem(boolean all) {
				// "All" removes 10 at a time; adjustCount clamps the result at 0.
				tryRemoveItem(selectedItem, all ? 10 : 1);
			}

			@Override
			protected final boolean canDropItem(Item item) {
				// A drop onto the slot adds one; tryAddItem checks tradeability, group and account
				// first.
				return tryAddItem(item, 1);
			}

			@Override
			protected final void onExported() {
				tryRemoveItem(selectedItem, 1);
			}
		};
		itemSlotView.setDragEnabled(true);
		replace("slot_ui", itemSlotView);

		// Create the inventory panel for picking items to list.
		tradeItems = new InventoryView(this, ctx);

		// Accept items dropped onto the panel.
		setTransferHandler(new ItemTransferHandler(ctx) {
			@Override
			protected final boolean canImport(q target) {
				// Any target is accepted; the checks happen in importObject through tryAddItem.
				return true;
			}

			@Override
			protected final boolean importObject(final q target,
					final Object obj) {
				// Try to add a single instance of the item
				final Item item = (Item) obj;
				return tryAddItem(item, 1);
			}
		});
		// Runs after the slot view and fields exist, because it uses both.
		resetForm();

		// Set up the 'refresh' button.
		refreshButton = (e_2) getComponent("refresh");
		refreshButton.addListener$2eebd3b8(new ActionListener() {
			public final void actionPerformed(ActionEvent event) {
				refresh();
			}
		});
		// The timer is only scheduled later, through updateRefreshTimer.
		refreshTimer = new RefreshEnableTimer(this, _ctx.getApp().getRunQueue());
	}

	/**
	 * Shows or hides the inventory panel.
	 */
	public final void setInventoryEnabled(boolean enabled) {
		// Only the inventory view changes; the selected item and count stay.
		tradeItems.setArsenalVisible(enabled);
	}

	@Override
	protected final void wasAdded() {
		super.wasAdded();
		// Clear the status.
		controller.statusLabel.setText("");

		// Explicit first fetch.
		if (expiryTime == 0) {
			// expiryTime 0 means nothing has been fetched yet.
			refresh();
			// refresh hides the button itself, so the timer is not set on this path.
			return;
		}

		// Otherwise, enable or disable the refresh button from time
		// of expiration.
		updateRefreshTimer();
	}

	@Override
	protected final void wasRemoved() {
		// Stops a hidden panel from being changed by the refresh timer.
		refreshTimer.cancel();
		super.wasRemoved();
	}

	/**
	 * Attempts to add an item to the menu for displaying in the form. Returns
	 * true if added successfully.
	 */
	protected final boolean tryAddItem(Item item, int amount) {
		// Disallow listing of any untradeable items.
		if (!_ctx.getPlayerObject().canTrade(_ctx.getConfigManager(), item)) {
			controller.statusLabel.setStatus("item", "e.untradeable", true);
			return false;
		}

		// If not whitelisted in allowed item groups, can't list it.
		if (!AUCTIONABLE_GROUPS.contains(item.getConfig(_ctx.getConfigManager()).getGroup())) {
			controller.statusLabel.setStatus("e.invalid_group", true);
			return false;
		}

		// Encourage upgrade if anonymous.
		if (_ctx.getPlayerObject().isAnonymous()) {
			// The checks run in this order. The upgrade prompt leaves the status label untouched,
			// and the status is cleared only once all checks pass.
			_ctx.getApp().promptUpgrade();
			return false;
		}

		// Clear any status message.
		controller.statusLabel.setText("");

		// Try to add the select object to the slot.
		return adjustCount(item, amount);
	}

	/**
	 * Attempts to remove the item at the index. Returns true if count was
	 * updated.
	 */
	protected final boolean tryRemoveItem(Item item, int amount) {
		return adjustCount(item, -amount);
	}

	/**
	 * Adjust the stacking count of the item with the given ID by the given
	 * amount, adding it if necessary. Returns false if the count could not
	 * be adjusted.
	 */
	private boolean adjustCount(Item item, int amount) {
		// Ignore if creating the listing.
		if (creating) {
			// The selection is frozen while a create request is in flight.
			return false;
		}

		// See if selecting a different item.
		Long itemId = item.getItemId();
		// The stack size is the upper bound. With a stack of 5 and a count of 4, adding 10 gives 5
		// and removing 10 gives 0.
		int origCount = item.getCount();
		// Switching items resets the old item's inventory count to 0 and starts the new one from
		// 0.
		if (selectedItem == null || !itemId.equals(selectedItem.getItemId())) {
			// If removal, do nothing.
			if (amount <= 0) {
				// Removing from an item that isn't selected changes nothing.
				return false;
			}

			if (selectedItem != null) {
				tradeItems.updateItemCount(selectedItem.getItemId(), 0);
			}
			selectedItem = item;
			_count = 0;
		}

		// Clamp the count to the available stack.
		_count = Math.max(0, Math.min(origCount, _count + amount));

		// Clear the selection if nothing is left.
		if (_count == 0) {
			selectedItem = null;
		}
		itemSlotView.setItem(selectedItem);
		itemSlotView.setCount(_count);
		// Uses itemId rather than selectedItem, which may have just been cleared, so the inventory
		// still shows 0 for the removed item.
		tradeItems.updateItemCount(itemId, _count);
		updateButtons();
		// True even when clamping left the count unchanged.
		return true;
	}

	/**
	 * Returns the start bid value.
	 */
	protected final int getStartBid() {
		return ((Integer) startBidField.getValue()).intValue();
	}

	/**
	 * Returns the buy price value.
	 */
	protected final int getBuyPrice() {
		return ((Integer) buyPriceField.getValue()).intValue();
	}

	/**
	 * Resets the listing form.
	 */
	protected final void resetForm() {
		// Reset any selected item.
		if (selectedItem != null) {
			// Must run before selectedItem is cleared, since it needs the item's id.
			tradeItems.updateItemCount(selectedItem.getItemId(), 0);
		}
		selectedItem = null;
		_count = 0;

		// Clear the bid amounts.
		startBidField.setText("");
		buyPriceField.setText("");

		// Reset UI state.
		itemSlotView.setItem(null);
		itemSlotView.setCount(0);
		// With no item selected, this disables create and blanks the fee.
		updateButtons();
	}

	/**
	 * Update the enabled state of the buttons in the interface.
	 */
	protected final void updateButtons() {
		// For example, a start of 100 with a buy price of 0 or 100 enables create, and a buy price
		// of 50 does not.
		int startAmount = getStartBid();
		int buyAmount = getBuyPrice();

		// Disable all UI elements if creating.
		startBidField.setEnabled(!creating);
		buyPriceField.setEnabled(!creating);
		// A buy price of 0 means no buyout; any other buy price must be at least the start bid.
		createButton.setEnabled(!creating && selectedItem != null
				&& startAmount > 0 && (buyAmount == 0 || buyAmount >= startAmount));

		// Update the listing fee text.
		updateListingFee();
	}

	/**
	 * Updates the listing fee label.
	 */
	protected final void updateListingFee() {
		// The fee stays blank until an item is selected.
		String feeText = "";
		if (selectedItem != null) {
			// A featured listing has no listing fee.
			if (featuredCheckbox.isSelected()) {
				// Shown only while an item is selected; the featured option waives the fee.
				feeText = "0";

				// Otherwise, compute what the listing fee would be.
			} else {
				ItemConfig.Original item = Item.getOriginal(
						_ctx.getConfigManager(), selectedItem.getConfigRef());
				// Recomputed from the current count, duration and both prices on every call.
				int listFee = AuctionPricing.computeFee(
						_ctx.getServerObject(), item, _count,
						durationCombo.getSelected(), getStartBid(),
						getBuyPrice());
				feeText = PseudoPlayer.formatAmount(listFee);
			}
		}
		setText("listing_fee", feeText);
	}

	/**
	 * Gets the latest set of listings.
	 */
	protected final void refresh() {
		// Disable the refresh button until later.
		refreshButton.setVisible(false);

		// Show the 'loading' message.
		listingsPanel.showLoading();

		// Fetch the listings.
		_ctx.getClient().requireService(AuctionService.class).loadGroups(new ListingsFetchHandler(this, _ctx,
				controller.statusLabel, "auction"));
	}

	/**
	 * Makes the refresh button visible based on the expiry time.
	 */
	protected final void updateRefreshTimer() {
		// For example, with expiryTime 5000 ms ahead, the button is hidden and the timer fires in
		// 5000 ms.
		long timeLeft = expiryTime - System.currentTimeMillis();
		refreshButton.setVisible(timeLeft <= 0);
		// With expiryTime at Long.MAX_VALUE, timeLeft is huge, so the timer is scheduled far out
		// and the button stays hidden.
		if (timeLeft > 0) {
			refreshTimer.schedule(timeLeft);
		}
	}

	/**
	 * Attempts to place an item on auction.
	 */
	protected final void create() {
		// Disable the interface until finished.
		creating = true;
		// Disabling first locks the fields and the create button, and makes adjustCount refuse
		// changes until the reply handler clears creating.
		updateButtons();

		// selectedItem is set here, since only the create button calls this and updateButtons
		// enables it only with an item selected.
		long itemId = selectedItem.getItemId();
		int itemCount = _count;
		int startPrice = getStartBid();
		int buyPrice = getBuyPrice();
		Duration duration = durationCombo.getSelected();
		boolean featured = featuredCheckbox.isSelected();
		// The values were read after the form was locked, so they match what is sent.
		_ctx.getClient().requireService(AuctionService.class).createListing(itemId, itemCount, startPrice,
				buyPrice, duration, featured,
				new CreateListingHandler(this, _ctx, controller.statusLabel, "auction").withSuccessMessage(
						"m.success"));
	}

	/** Project context. */
	protected ProjectXContext _ctx;

	/** Main controller. */
	protected AuctionDialog controller;

	/** The panel of listings. */
	protected AuctionPanel listingsPanel;

	/** Contains the inventory of tradeable items to auction. */
	private TradeArsenalController tradeItems;

	/** The slot showing the item to list. */
	private ItemRules itemSlotView;

	/** Currently selected item for creating a listing. */
	private Item selectedItem;

	/** The count of the selected item. */
	private int _count;

	/** Starting bid field. */
	private au startBidField;

	/** Price field for buying. */
	private au buyPriceField;

	/** Combo box for the listing duration. */
	private o<Duration> durationCombo;

	/** Checkbox for whether or not to list as a featured item. */
	private CheckBox featuredCheckbox;

	/** Create the auction after filling out necessary details. */
	private e_2 createButton;

	/** When active, refreshes the set of active listings. */
	protected e_2 refreshButton;

	/** The time at which we should enable the refresh button. */
	protected long expiryTime;

	/** The timer that shows the refresh button on expiry. */
	private Interval refreshTimer;

	/** When true, indicates a listing is in the process of being created. */
	protected boolean creating;
}
