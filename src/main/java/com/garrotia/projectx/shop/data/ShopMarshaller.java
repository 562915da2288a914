package com.garrotia.projectx.shop.data;

import com.google.common.collect.Multiset;
import com.garrotia.presents.client.D;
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
        c(1, new Object[] { items, emblems, listener2 });
    }
}
