package com.garrotia.projectx.shop.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Defines the client interface to the shop server.
 */
public interface ShopService extends InvocationService
{
}
