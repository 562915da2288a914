package com.garrotia.projectx.craft.data;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.client.ResultListener;
import com.garrotia.presents.data.ClientObject;
import com.garrotia.presents.data.InvocationMarshaller;

/**
 * Defines the client service for crafting.
 */
public class CraftMarshaller extends InvocationMarshaller<ClientObject>
    implements com.garrotia.projectx.craft.client.CraftService
{
    /** The method id used to dispatch {@link #craftByRecipeIndex} requests. */
    public static final int CRAFT_BY_RECIPE_INDEX = 1;

    /**
     * Crafts the recipe at the given index in the dialog's list, using the given ingredient item
     * ids; coins are used when payWithCoins is true.
     */
    public final void craftByRecipeIndex (
        int recipeIndex, long[] ingredients, boolean payWithCoins,
        InvocationService.ResultListener listener)
    {
        ResultMarshaller listener4 = new ResultMarshaller();
        listener4.listener = listener;
        // The int and boolean arguments are autoboxed; their order must match the server
        // dispatcher.
        sendRequest(CRAFT_BY_RECIPE_INDEX, new Object[] {
                recipeIndex, ingredients, payWithCoins, listener4
            });
    }

    /** Same as {@link #craftByRecipeIndex}: crafts one of the crafter's fixed recipes. */
    public final void craftFixedRecipe (
        int recipeIndex, long[] ingredients, boolean upgrade,
        InvocationService.ResultListener listener)
    {
        craftByRecipeIndex(recipeIndex, ingredients, upgrade, listener);
    }

    /** The method id used to dispatch {@link #craftByRecipeId} requests. */
    public static final int CRAFT_BY_RECIPE_ID = 2;

    /**
     * Same as craftByRecipeIndex, except that the recipe is chosen by its id.
     */
    public final void craftByRecipeId (
        long recipeId, long[] ingredients, boolean payWithCoins, ResultListener listener)
    {
        ResultMarshaller listener4 = new ResultMarshaller();
        listener4.listener = listener;
        sendRequest(CRAFT_BY_RECIPE_ID, new Object[] {
                Long.valueOf(recipeId), ingredients, payWithCoins, listener4
            });
    }

    /** The method id used to dispatch {@link #craftRecipe} requests. */
    public static final int CRAFT_RECIPE = 3;

    // from interface CraftService
    public final void craftRecipe (
        long recipeId, long[] itemIds, boolean upgrade, InvocationService.ResultListener listener)
    {
        ResultMarshaller listener4 = new ResultMarshaller();
        listener4.listener = listener;
        sendRequest(CRAFT_RECIPE, new Object[] {
                Long.valueOf(recipeId), itemIds, upgrade, listener4
            });
    }
}
