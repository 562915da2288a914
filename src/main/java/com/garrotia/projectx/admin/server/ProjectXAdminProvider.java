package com.garrotia.projectx.admin.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the {@link ProjectXAdminService}.
 */
public interface ProjectXAdminProvider extends InvocationProvider
{
}
