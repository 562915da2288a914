package com.garrotia.projectx.craft.server;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationProvider;
import com.garrotia.projectx.item.data.ItemCodes;

/**
 * Defines the server-side of the accessory service ({@link
 * com.garrotia.projectx.craft.data.AccessoryMarshaller}).
 */
public interface AccessoryProvider extends InvocationProvider
{
    /** Handles an {@link com.garrotia.projectx.craft.data.AccessoryMarshaller#attachAccessory}
     * request. */
    void attachAccessory (ClientObject caller, long itemId, long ticketId,
        InvocationService.ResultListener listener)
        throws InvocationException;

    /** Handles a {@link com.garrotia.projectx.craft.data.AccessoryMarshaller#removeAccessory}
     * request. */
    void removeAccessory (ClientObject caller, long itemId, ItemCodes.AccessoryLocation location,
        InvocationService.ResultListener listener)
        throws InvocationException;
}
