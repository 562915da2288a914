package com.garrotia.projectx.pvp.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * A service to manage pvp invocations.
 */
public interface PvpProvider extends InvocationProvider
{
}
