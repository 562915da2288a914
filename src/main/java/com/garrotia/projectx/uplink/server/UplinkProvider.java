package com.garrotia.projectx.uplink.server;

import com.garrotia.presents.server.InvocationProvider;

/**
 * Defines the server-side of the {@link UplinkService}.
 */
public interface UplinkProvider extends InvocationProvider
{
}
