package com.garrotia.projectx.exchange.client;

/**
 * Called by PurchaseWindow when a claim fails with "m.price_changed" or "e.good_unavailable".
 */
public interface GoodsListener
{
    /**
     * Signals to the listener that the configured goods need to be
     * reloaded because the purchase failed due to an error.
     */
    void reloadGoods ();
}
