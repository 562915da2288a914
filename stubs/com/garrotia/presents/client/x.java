// Short name callers use for a communicator (see Communicator).
package com.garrotia.presents.client;

public abstract class x extends Communicator
{
    public x (Client client)
    {
        super(client);
    }
}
