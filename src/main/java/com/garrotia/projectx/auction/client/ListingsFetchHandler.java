package com.garrotia.projectx.auction.client;

import com.google.common.base.Predicate;
import com.google.common.collect.ImmutableList;
import com.google.common.collect.Iterables;
import com.samskivert.util.ac;
import com.garrotia.opengl.gui.TextComponent;
import com.garrotia.projectx.auction.data.ListingInfo;
import com.garrotia.projectx.client.ui.ButtonSet;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

final class ListingsFetchHandler extends ButtonSet<List<ListingInfo>> {
	ListingsFetchHandler(MyListingsPanel panel, ProjectXContext ctx, TextComponent statusLabel, String bundle) {
		super(ctx, statusLabel, bundle);
		this.panel = panel;
	}

	@Override
	public final void handleResult(List<ListingInfo> listings) {
		// Sort the listings.
		ListingsFetchHandler handler = this;
		// Sorted before being handed to the controller, so listings are added in sorted order.
		ac.sort(listings);

		// Remove the loading panel (do setListings() with no listings).
		handler.panel.listingsPanel.setListings(ImmutableList.<ListingInfo> of());

		// Pass the listings on to the controller.
		handler.panel.controller.addListings(listings);

		// If any listing is active, allow a refresh in two minutes;
		// otherwise never.
		handler.panel.expiryTime = Iterables.any(listings, new Predicate() {
				public final boolean apply(Object listing) {
					ListingInfo info = (ListingInfo) listing;
					return info.isActive();
				}
			}) ? System.currentTimeMillis() + 120000L : Long.MAX_VALUE;

		// If we're on the hierarchy, update the timer in response
		// to the new expiry value.
		if (handler.panel.isAdded()) {
			handler.panel.updateRefreshTimer();
		}
	}

	private MyListingsPanel panel;
}
