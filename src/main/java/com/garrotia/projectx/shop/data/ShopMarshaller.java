package com.garrotia.projectx.shop.data;

import com.google.common.collect.Multiset;
import com.garrotia.presents.client.D;
import com.garrotia.presents.client.InvocationService.ConfirmListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

/**
 * Defines the marshalled interface for shop payment invocation requests.
 */
public class ShopMarshaller extends InvocationMarshaller<ClientObject>
    implements com.garrotia.projectx.shop.client.ShopService
{
    // from interface a_2
    public final void a (Multiset<Integer> items, Multiset<Long> emblems, D listener)
    {
        // Wraps the caller's listener in a ConfirmMarshaller so the response can be sent back to
        // it.
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.Vx = listener;
        // Request method id 1; the arguments must stay in this order: items, emblems, listener.
        sendRequest(1, new Object[] { items, emblems, listener2 });
    }

    /** The method id used to dispatch {@link #transact} requests. */
    public static final int TRANSACT = 2;

    // from interface ShopService
    public final void transact (
        int[] purchases, long[] sellIds, int[] sellCounts, ConfirmListener listener)
    {
        ConfirmMarshaller listener4 = new ConfirmMarshaller();
        listener4.listener = listener;
        sendRequest(TRANSACT, new Object[] { purchases, sellIds, sellCounts, listener4 });
    }

    /**
     * Buys each good index and sells each item id as many times as it occurs in the multisets.
     */
    public final void transact (
        Multiset<Integer> purchases, Multiset<Long> sales, ConfirmListener listener)
    {
        int[] indices = new int[purchases.size()];
        int ii = 0;
        for (Integer index : purchases) {
            indices[ii++] = index;
        }
        long[] sellIds = new long[sales.elementSet().size()];
        int[] sellCounts = new int[sellIds.length];
        ii = 0;
        for (Multiset.Entry<Long> entry : sales.entrySet()) {
            sellIds[ii] = entry.getElement();
            sellCounts[ii++] = entry.getCount();
        }
        transact(indices, sellIds, sellCounts, listener);
    }
}
