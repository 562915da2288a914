/*
 * Builds client-side requests for variant creation: both methods wrap the caller's listener in a
 * ResultMarshaller and pass sendRequest their method id with an Object argument array.
 */
package com.garrotia.projectx.craft.data;

import com.garrotia.presents.client.InvocationService.ResultListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

/**
 * Defines the client service for variants.
 */
public class VariantMarshaller extends InvocationMarshaller<ClientObject>
    implements com.garrotia.presents.client.InvocationService
{
    /** The method id used to dispatch {@link #makeVariant} requests. */
    public static final int MAKE_VARIANT = 1;

    public final void makeVariant (
        long uniqueId, long ticketId, int border, ResultListener listener)
    {
        ResultMarshaller listener4 = new ResultMarshaller();
        listener4.listener = listener;
        // The ids are boxed explicitly and border is autoboxed to an Integer; the array order is
        // unique id, ticket id, border, listener wrapper.
        sendRequest(MAKE_VARIANT, new Object[] {
                Long.valueOf(uniqueId), Long.valueOf(ticketId), border, listener4
            });
    }

    /** The method id used to dispatch {@link #makeVariantAt} requests. */
    public static final int MAKE_VARIANT_AT = 2;

    public final void makeVariantAt (
        int ticketIndex, long uniqueId, long ticketId, int border,
        ResultListener listener)
    {
        ResultMarshaller listener5 = new ResultMarshaller();
        listener5.listener = listener;
        // Sends the same arguments as makeVariant, with ticketIndex added as the first argument
        // and its own method id.
        sendRequest(MAKE_VARIANT_AT, new Object[] {
                ticketIndex, Long.valueOf(uniqueId), Long.valueOf(ticketId), border, listener5
            });
    }
}
