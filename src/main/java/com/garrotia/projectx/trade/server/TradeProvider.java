package com.garrotia.projectx.trade.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Provides the server-side of the {@link TradeService} interface.
 */
public interface TradeProvider extends InvocationProvider
{
}
