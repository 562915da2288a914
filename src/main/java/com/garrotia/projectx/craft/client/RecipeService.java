/*
 * Declares a client invocation service for recipes that adds no methods.
 */
package com.garrotia.projectx.craft.client;

import com.garrotia.presents.client.InvocationService;

public interface RecipeService extends InvocationService
{
}
