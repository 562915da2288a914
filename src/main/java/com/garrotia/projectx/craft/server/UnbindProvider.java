package com.garrotia.projectx.craft.server;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the unbind service ({@link
 * com.garrotia.projectx.craft.data.UnbindMarshaller}).
 */
public interface UnbindProvider extends InvocationProvider
{
    /** Handles an {@link com.garrotia.projectx.craft.data.UnbindMarshaller#unbindItem} request. */
    void unbindItem (ClientObject caller, long itemId, long ticketId,
        InvocationService.ResultListener listener)
        throws InvocationException;
}
