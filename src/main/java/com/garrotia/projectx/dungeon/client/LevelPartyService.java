package com.garrotia.projectx.dungeon.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Provides client access to the server-side invocation services for the
 * level party manager.
 */
public interface LevelPartyService extends InvocationService
{
}
