package com.garrotia.projectx.craft.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Client side of the crafting invocation service.
 */
public interface CraftService extends InvocationService
{
}
