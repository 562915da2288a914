package com.garrotia.projectx.trade.client;

import com.google.common.collect.Multiset;
import com.garrotia.presents.client.InvocationService;

/**
 * Defines the client-server communication system used to
 * manage a {@link TradeObject}.
 */
public interface TradeService extends InvocationService
{
    /** Accepts the trade at the given revision. */
    public void accept (int revision, InvocationService.ConfirmListener listener);

    /** Offers the item in the trade. */
    public void addItem (long itemId, InvocationService.ConfirmListener listener);

    /** Withdraws the item from the trade. */
    public void removeItem (long itemId, InvocationService.ConfirmListener listener);

    /** Sets the crowns offered. */
    public void setCrowns (int crowns, InvocationService.ConfirmListener listener);

    /** Sets the crystal offered. */
    public void setCrystal (int crystal, InvocationService.ConfirmListener listener);

    /**
     * Commits the trade in one request: the caller offers the cart's items (counts by item id)
     * and the crowns, and accepts taking the committed items from the other side.
     */
    public void commitTrade (Multiset<Long> commit, int crowns, Multiset<Long> cart,
                             InvocationService.ConfirmListener listener);
}
