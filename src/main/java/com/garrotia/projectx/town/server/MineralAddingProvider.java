package com.garrotia.projectx.town.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * The server-side interface of the service used by the dialog for adding minerals to rotating
 * gates.
 */
public interface MineralAddingProvider extends InvocationProvider
{
}
