package com.garrotia.projectx.client;

import com.garrotia.presents.client.InvocationService;

/**
 * Invocation services for the scene.
 */
public interface ProjectXSceneService extends InvocationService
{
}
