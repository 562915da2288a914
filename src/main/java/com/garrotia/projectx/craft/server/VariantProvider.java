package com.garrotia.projectx.craft.server;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the variant service ({@link
 * com.garrotia.projectx.craft.data.VariantMarshaller}).
 */
public interface VariantProvider extends InvocationProvider
{
    /** Handles a {@link com.garrotia.projectx.craft.data.VariantMarshaller#makeVariant} request. */
    void makeVariant (ClientObject caller, long itemId, long ticketId, int border,
        InvocationService.ResultListener listener)
        throws InvocationException;

    /** Handles a {@link com.garrotia.projectx.craft.data.VariantMarshaller#makeVariantAt}
     * request. */
    void makeVariantAt (ClientObject caller, int ticketIndex, long itemId, long ticketId,
        int border, InvocationService.ResultListener listener)
        throws InvocationException;
}
