package com.garrotia.projectx.trade.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Defines the client-server communication system used to
 * manage a {@link TradeObject}.
 */
public interface TradeService extends InvocationService
{
}
