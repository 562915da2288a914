package com.garrotia.projectx.dungeon.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the {@link PartyService}.
 */
public interface PartyProvider extends InvocationProvider
{
}
