package com.garrotia.projectx.craft.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the {@link RecipeService}.
 */
public interface RecipeProvider extends InvocationProvider
{
}
