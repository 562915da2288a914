package com.garrotia.projectx.trade.cart;

import com.google.common.collect.Multiset;
import com.garrotia.presents.client.D;
import com.garrotia.presents.data.ClientObject;

/**
 * Reports the result of a trade.
 */
public interface TradeResultListener extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    /**
     * Reports the result of a trade.
     *
     * @param made the item keys and counts on the one side
     * @param user the index of the user
     * @param lost the item keys and counts on the other side
     * @param listener notified of the outcome
     */
    public void onTradeResult (
        Multiset<Long> made, int user, Multiset<Long> lost, D listener);
}
