package com.garrotia.projectx.craft.server;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.server.InvocationException;
import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the {@link CraftService}.
 */
public interface CraftProvider extends InvocationProvider
{
    /** Handles a {@link CraftService#craftRecipe} request. */
    void craftRecipe (ClientObject caller, long recipeId, long[] itemIds, boolean upgrade,
        InvocationService.ResultListener listener)
        throws InvocationException;
}
