package com.garrotia.projectx.town.server;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the town scene service, called through the
 * {@link com.garrotia.projectx.town.data.TownSceneMarshaller}.
 */
public interface TownSceneProvider extends InvocationProvider
{
    /** Handles a request to open the accessorizing dialog. */
    void accessorizeItem (ClientObject caller, InvocationService.ConfirmListener listener)
        throws InvocationException;

    /** Handles a request to open the crafting dialog. */
    void openCrafting (ClientObject caller, InvocationService.ConfirmListener listener)
        throws InvocationException;

    /** Handles a request to open the unbinding dialog. */
    void unbindItem (ClientObject caller, InvocationService.ConfirmListener listener)
        throws InvocationException;

    /** Handles a request to open the variant maker dialog. */
    void variantItem (ClientObject caller, InvocationService.ConfirmListener listener)
        throws InvocationException;
}
