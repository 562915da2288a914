package com.garrotia.projectx.trade.client;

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
}
