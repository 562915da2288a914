package com.garrotia.projectx.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the scene services that can be called by players.
 */
public interface ProjectXSceneProvider extends InvocationProvider
{
}
