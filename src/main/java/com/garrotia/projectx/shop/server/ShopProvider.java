package com.garrotia.projectx.shop.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Provides the shop service.
 */
public interface ShopProvider extends InvocationProvider
{
}
