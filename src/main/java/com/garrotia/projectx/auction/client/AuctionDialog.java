/*
 * Builds the auction dialog from a UI layout and fills its three tabs with a search panel, a
 * my-auctions panel and a my-listings panel, each given this dialog as owner. layoutWindow keeps
 * the window's preferred width but takes its height and vertical position from ClientController,
 * then centres it horizontally. Adding the dialog enables inventory on the listings panel, and
 * removing it disables inventory and tells the UI manager the dialog closed. Listing data arrives
 * through addListing, addListings or updateListing, which hand each listing to listeners;
 * updateListing also shows an optional message in statusLabel.
 */
package com.garrotia.projectx.auction.client;

import com.samskivert.util.aj;
import com.garrotia.opengl.gui.StatusLabel;
import com.garrotia.opengl.gui.TabbedPane;
import com.garrotia.opengl.gui.q;
import com.garrotia.opengl.gui.util.Dimension;
import com.garrotia.projectx.auction.data.AuctionDialogInfo;
import com.garrotia.projectx.auction.data.AuctionGroups;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.auction.data.ListingUpdate;
import com.garrotia.projectx.client.ClientController;
import com.garrotia.projectx.client.DialogView;
import com.garrotia.projectx.client.SceneView;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

/**
 * Displays the auction interface to the player.
 */
public final class AuctionDialog extends DialogView
	implements AuctionGroups
{
	/**
	 * Creates a new auction dialog.
	 */
	public AuctionDialog (ProjectXContext ctx, SceneView view, AuctionDialogInfo dinfo)
	{
		super(ctx, view, "ui/auction/interface.dat", dinfo);

		statusLabel = (StatusLabel) getComponent("status");
		getComponent("dismiss").addListener$2eebd3b8(dismissListener());

		// create and place the panels
		TabbedPane tabs = (TabbedPane) getComponent("tabs");
		tabs.replaceTab(0, new SearchPanel(ctx, this));
		tabs.replaceTab(1, new MyAuctionsPanel(ctx, this));
		// myListingsPanel is kept here because wasAdded and wasRemoved call it, so it must be set
		// in the constructor before the dialog is shown.
		tabs.replaceTab(2, myListingsPanel = new MyListingsPanel(ctx, this));
	}

	@Override
	protected void layoutWindow (int sw, int sh) {
		super.layoutWindow(sw, sh);

		q window = getComponent("window");
		Dimension size = window.getPreferredSize(-1, -1);
		// Only the height is overridden; the width stays the layout's preferred width for an
		// unconstrained (-1, -1) query.
		size.height = ClientController.getDialogHeight(_ctx);
		window.setPreferredSize(size);
		pack();

		int screenWidth = _ctx.getRoot().getDisplayWidth();
		// The smaller of the centred x and a position leaving 214 units to the right is used:
		// screen 1280, width 600 gives min(340, 466) = 340, while screen 800 gives min(100, -14) =
		// -14.
		setLocation(Math.min((screenWidth - size.width) / 2, screenWidth - size.width - 214),
			ClientController.getDialogY(_ctx, getHeight()));
	}

	@Override protected void wasAdded ()
	{
		super.wasAdded();
		myListingsPanel.setInventoryEnabled(true);
	}

	@Override protected void wasRemoved ()
	{
		super.wasRemoved();
		myListingsPanel.setInventoryEnabled(false);
		_ctx.getUiManager().dialogClosed();
	}

	protected void addListing (ListingInfo listing) {
		listeners.ag(listing);
	}

	protected void updateListing (ListingUpdate update) {
		// The update's listing goes through the same path as a fresh listing, and the status
		// message is shown only when one is supplied.
		addListing(update.listing);
		if (update.msg != null) {
			statusLabel.setStatus("auction", update.msg, true);
		}
	}

	protected void addListings (List<ListingInfo> listings) {
		for (ListingInfo listing : listings) {
			addListing(listing);
		}
	}

	/**
	 * SearchPanel adds an object here whose ag override replaces cached copies of the listing it
	 * is given.
	 */
	protected aj<ListingInfo> listeners = new aj<ListingInfo>();
	private MyListingsPanel myListingsPanel;

	protected StatusLabel statusLabel;
}
