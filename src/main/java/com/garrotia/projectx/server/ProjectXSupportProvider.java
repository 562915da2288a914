package com.garrotia.projectx.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the {@link ProjectXSupportService}.
 */
public interface ProjectXSupportProvider extends InvocationProvider
{
}
