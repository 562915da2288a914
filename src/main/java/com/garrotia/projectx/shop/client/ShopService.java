package com.garrotia.projectx.shop.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Defines the client interface to the shop server.
 */
public interface ShopService extends InvocationService
{
    /**
     * Buys the goods at the given indices of the dialog's goods (one entry per copy) and sells
     * the given counts of the given items.
     */
    void transact (int[] purchases, long[] sellIds, int[] sellCounts, ConfirmListener listener);
}
