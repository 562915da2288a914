/*
 * Client-side stub for the recipe service: it wraps the caller's confirm listener in a marshaller
 * and sends the item id as a request under method id 1.
 */
package com.garrotia.projectx.craft.data;

import com.garrotia.presents.client.InvocationService;
import com.garrotia.presents.data.InvocationMarshaller;
import com.garrotia.projectx.craft.client.RecipeService;

public class RecipeMarshaller extends InvocationMarshaller
    implements RecipeService
{
    /** The method id used to dispatch {@link #registerRecipe} requests. */
    public static final int REGISTER_RECIPE = 1;

    // from interface RecipeService
    public void registerRecipe (long arg1, InvocationService.ConfirmListener arg2)
    {
        // The wrapper carries the reply back to the caller's listener.
        ConfirmMarshaller listener2 = new ConfirmMarshaller();
        listener2.listener = arg2;
        sendRequest(REGISTER_RECIPE, new Object[] {
            Long.valueOf(arg1), listener2
        });
    }
}
