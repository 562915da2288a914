/*
 * Connects the player's own trade slot to its TradeWindow: using or exporting the slot's item
 * withdraws it, and dropping an item offers one.
 */
package com.garrotia.projectx.trade.cart;

import com.garrotia.projectx.item.client.ItemRules;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * A good slot that knows how to handle trade.
 */
final class TradeItemSlot extends ItemRules {
    TradeItemSlot (TradeWindow window, ProjectXContext ctx) {
        super(ctx);
        _window = window;
    }

    // documentation inherited
    @Override
    protected final void useItem (boolean bulk) {
        // Bulk use asks to withdraw ten at once, plain use one.
        _window.withdrawItem(item, bulk ? 10 : 1);
    }

    // documentation inherited
    @Override
    protected final boolean canDropItem (Item item) {
        // The drop is accepted exactly when offerItem sends a request: not for unusable items,
        // full slots, a fully offered stack or a locked trade.
        return _window.offerItem(item, 1);
    }

    // documentation inherited
    @Override
    protected final void onExported () {
        _window.withdrawItem(item, 1);
    }

    private TradeWindow _window;
}
