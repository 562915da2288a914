package com.garrotia.projectx.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Provider interface for Project X zone invocation services.
 */
public interface ProjectXZoneProvider extends InvocationProvider
{
}
