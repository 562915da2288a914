package com.garrotia.projectx.client;

/**
 * Receives the notifications the server sends to a client: a forced server switch is passed on
 * as {@link #serverSwitchRequested}.
 */
public interface ProjectXReceiver extends ServerSwitchReceiver
{
    /**
     * Called when the server asks the client to move to another server.
     */
    public void serverSwitchRequested (String hostname, int[] ports, int[] datagramPorts);

    // from interface ServerSwitchReceiver
    public default void forcedServerSwitch (String hostname, int[] ports, int[] datagramPorts)
    {
        // Forced switches reach implementers only through serverSwitchRequested, with the same
        // arguments.
        serverSwitchRequested(hostname, ports, datagramPorts);
    }
}
