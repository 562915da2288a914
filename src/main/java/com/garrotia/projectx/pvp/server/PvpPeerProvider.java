package com.garrotia.projectx.pvp.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines services between the game servers.
 */
public interface PvpPeerProvider extends InvocationProvider
{
}
