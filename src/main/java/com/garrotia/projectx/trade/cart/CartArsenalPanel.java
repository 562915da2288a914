package com.garrotia.projectx.trade.cart;

import com.garrotia.projectx.item.data.ItemCodes;

import java.util.List;

/**
 * Arsenal panel showing only the groups tradeable in the cart's offer.
 */
final class CartArsenalPanel extends TradeArsenalController.ArsenalTradePanel
{
    /**
     * Creates the panel
     */
    CartArsenalPanel (CartArsenalController controller)
    {
        // The qualified superclass call binds the inner panel to this controller.
        controller.super();
        _arsenalController = controller;
    }

    @Override protected final void createGroups (List<GroupInfo<? extends UIInfo>> tabs)
    {
        /** Only allow the groups in the trade offer. */
        for (ItemCodes.Group group : _arsenalController._cart
                ._tradeOffer.getTradeableGroups()) {
            tabs.add(createGroupInfo(group));
        }
    }

    private CartArsenalController _arsenalController;
}
