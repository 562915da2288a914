package com.garrotia.projectx.client;

import com.garrotia.presents.client.D;
import com.garrotia.presents.data.ClientObject;

/**
 * Receives and processes significant events related to the client object.
 */
public
interface ClientObjectReceiver extends com.garrotia.presents.client.InvocationService<ClientObject>
{
    /**
     * Handles a message given by bundle and message identifier.
     *
     * @param listener the listener to notify
     */
    public void receiveMessage (String bundle, String msg, D listener);
}
