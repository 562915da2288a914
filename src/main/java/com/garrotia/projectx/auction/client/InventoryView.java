/*
 * Adapts the trade inventory browser for picking items to auction: cart additions go to
 * MyListingsPanel.tryAddItem, which checks the item before placing it in the listing slot. The
 * browser shows only the groups in AUCTIONABLE_GROUPS.
 */
package com.garrotia.projectx.auction.client;

import com.garrotia.projectx.auction.data.AuctionGroups;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.item.data.ItemCodes;
import com.garrotia.projectx.trade.cart.TradeArsenalController;
import com.garrotia.projectx.util.ProjectXContext;

import java.util.List;

final class InventoryView extends TradeArsenalController {
	InventoryView(MyListingsPanel panel, ProjectXContext ctx) {
		super(ctx);
		this.panel = panel;
	}

	@Override
	public final void addToCart(Item item, int quantity) {
		// The quantity is passed on unchanged; adjustCount clamps the slot count to the item's
		// stack size.
		panel.tryAddItem(item, quantity);
	}

	@Override
	protected final TradeArsenalController.ArsenalTradePanel createPanel() {
		return new ArsenalTradePanel() {
			@Override
			protected final void createGroups(List<GroupInfo<? extends UIInfo>> list) {
				for (ItemCodes.Group group : AuctionGroups.AUCTIONABLE_GROUPS) {
					list.add(createGroupInfo(group));
				}
			}
		};
	}

	private MyListingsPanel panel;
}
