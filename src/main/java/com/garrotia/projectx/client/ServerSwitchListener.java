package com.garrotia.projectx.client;

/**
 * Hears of the server's requests to move to another server (see {@link ProjectXReceiver}).
 */
public interface ServerSwitchListener extends ProjectXReceiver
{
}
