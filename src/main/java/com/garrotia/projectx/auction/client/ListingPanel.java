/*
 * Shows one auction listing as a row built from a UI layout, using the "Featured" style when the
 * listing has a featured value. The constructor resolves the item from the listing's name and
 * args, builds an item pill for it and places that in the "item" container. updateDisplay fills
 * the time, status, bid and buy labels and puts the listing on the select button, so it can be
 * called again with newer data for the same row. The pill's checkbox mirrors whether the listing
 * is the player's own auction and forwards clicks to the row's select button.
 */
package com.garrotia.projectx.auction.client;

import com.garrotia.config.ConfigReference;
import com.garrotia.opengl.gui.Container;
import com.garrotia.opengl.gui.Label;
import com.garrotia.opengl.gui.ToggleButton;
import com.garrotia.opengl.gui.ay;
import com.garrotia.opengl.gui.CheckBox;
import com.garrotia.opengl.gui.event.MouseEvent;
import com.garrotia.projectx.auction.data.AuctionGroups;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.auction.util.AuctionPricing;
import com.garrotia.projectx.item.client.ItemPanel;
import com.garrotia.projectx.item.config.ItemConfig;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.util.ItemContext;
import com.garrotia.projectx.tools.PseudoPlayer;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Displays an item up for auction.
 */
public final class ListingPanel extends ay
	implements AuctionGroups
{
	public ListingPanel (ProjectXContext ctx, ListingInfo listing)
	{
		super(ctx, "ui/auction/parts/listing.dat");

		if (listing.featured != null) {
			setStyleConfig("Featured");
		}

		// create the description panel
		ConfigReference ref = AuctionPricing.referenceFor(listing.name, listing.args);
		ItemConfig.Original rawItem = Item.getOriginal(ctx.getConfigManager(), ref);
		Item item = rawItem.createItem((ItemContext) ctx, ref);
		String name = ctx.xlate("item", (rawItem == null) ? "m.item" : rawItem.getName(ctx, ref));
		ay panel = ItemPanel.createItemPill(
			ctx, name, rawItem, ref, item, true, true, false
		);
		// The count appears only for stacks: count 3 shows "3", while count 1 leaves the text
		// empty.
		panel.setText("itemcount", listing.count > 1 ? String.valueOf(listing.count) : "");

		// mark the button as selected if it's my auction
		CheckBox entrySelectButton = (CheckBox) panel.getComponent("entryselect");
		entrySelectButton.setSelected(listing.myAuction);
		// The checkbox only reflects myAuction, and a mouse click on it is passed to
		// selectButton.doClick so clicking it toggles the row's selection.
		entrySelectButton.setEnabled(false);
		entrySelectButton.addListener$2eebd3b8(new com.garrotia.opengl.gui.event.MouseAdapter() {
			@Override public void mouseClicked (MouseEvent event) {
				selectButton.doClick();
			}});

		((Container) getComponent("item")).add(panel);

		// update display
		updateDisplay(ctx, listing);
	}

	public void updateDisplay (ProjectXContext ctx, ListingInfo listing)
	{
		Label timeLabel = (Label) getComponent("time");
		timeLabel.setText(ctx.xlate("auction", listing.getTimeLeftKey()));
		timeLabel.setStyleConfig(listing.getTimeLeftLabel());

		Label statusLabel = (Label) getComponent("status");
		statusLabel.setText(ctx.xlate("auction", listing.getStatusLabel()));
		statusLabel.setStyleConfig(listing.getStatusStyle());

		// Non-unique listings hide the bid price entirely; only unique ones show a formatted bid.
		if (listing.isUnique()) {
			setText("bid", PseudoPlayer.formatNumber(listing.bidPrice));
		} else {
			setVisible("bid", false);
		}

		// A buyPrice of 0 means there is no buyout, so both the caption and the value are hidden.
		boolean hasBuy = (listing.buyPrice != 0);
		setVisible("buy_label", hasBuy);
		Label buyLabel = (Label) getComponent("buy");
		buyLabel.setVisible(hasBuy);
		if (hasBuy) {
			buyLabel.setText(PseudoPlayer.formatNumber(listing.buyPrice));
		}

		// The button's argument is replaced with the latest listing, so code reading the selected
		// button sees current data.
		selectButton.setArgument(listing);
	}

	public ToggleButton getSelectButton () {
		return selectButton;
	}

	/**
	 * Field initializers run after the super constructor loads the layout, so this lookup succeeds
	 * and the field is set before the constructor body's click listener can use it.
	 */
	protected ToggleButton selectButton = (ToggleButton) getComponent("select");
}
