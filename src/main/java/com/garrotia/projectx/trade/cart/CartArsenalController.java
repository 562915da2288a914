package com.garrotia.projectx.trade.cart;

import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.util.ProjectXContext;

/**
 * Concrete controller that adds items chosen in the arsenal to the cart.
 */
final class CartArsenalController extends TradeArsenalController
{
    /**
     * Creates the controller.
     */
    CartArsenalController (TradeCartWindow cart, ProjectXContext ctx)
    {
        super(ctx);
        _cart = cart;
    }

    @Override
    public final void addToCart (Item item, int count)
    {
        // The cart applies its own checks, so items may be refused without notice here.
        _cart.addItem(item, count);
    }

    @Override
    protected final ArsenalTradePanel createPanel ()
    {
        // The cart uses a panel limited to the offer's tradeable groups.
        return new CartArsenalPanel(this);
    }

    /**
     * The cart that receives the added items.
     */
    final TradeCartWindow _cart;
}
