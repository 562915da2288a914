package com.garrotia.projectx.craft.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Client side of the crafting invocation service.
 */
public interface CraftService extends InvocationService
{
    /**
     * Crafts the recipe with the given id from the given ingredient items, keeping variants when
     * upgrade is true; the listener receives the new item's id.
     */
    void craftRecipe (long recipeId, long[] itemIds, boolean upgrade, ResultListener listener);
}
