package com.garrotia.projectx.item.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the {@link com.garrotia.projectx.item.client.ItemService}.
 */
public interface ItemProvider extends InvocationProvider
{
}
