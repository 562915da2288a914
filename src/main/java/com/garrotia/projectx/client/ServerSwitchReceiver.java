package com.garrotia.projectx.client;

import com.garrotia.presents.client.InvocationReceiver;

/**
 * Defines the client side of forced server switch notifications.
 */
public interface ServerSwitchReceiver extends InvocationReceiver
{
    /**
     * Called when the server requires the client to switch to another server.
     *
     * @param hostname the new server's hostname
     * @param ports the ports on which the client will contact the server
     * @param datagramPorts the ports on which the client will contact the server for datagrams
     */
    public void forcedServerSwitch (String hostname, int[] ports, int[] datagramPorts);
}
