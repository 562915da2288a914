package com.garrotia.projectx.trade.cart;

import com.garrotia.opengl.gui.q;
import com.garrotia.projectx.item.client.ItemTransferHandler;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Allows the user to drag items from the arsenal for trade.
 */
final class TradeTransferHandler extends ItemTransferHandler {
    TradeTransferHandler (TradeWindow window, ProjectXContext ctx) {
        super(ctx);
        _window = window;
    }

    @Override // documentation inherited
    protected final boolean canImport (q dest)
    {
        // Any destination is accepted here; offerItem does the real checks.
        return true;
    }

    @Override // documentation inherited
    protected final boolean importObject (q dest, Object data)
    {
        // offer the dropped item to the trade
        Item item = (Item)data;
        return _window.offerItem(item, 1);
    }

    private TradeWindow _window;
}
