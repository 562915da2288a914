// Stand-in: a client observer that ignores what it isn't told to handle.
package com.garrotia.presents.client;

public class ClientAdapter implements ClientObserver
{
    public void clientDidLogon (Client client)
    {
    }

    public void clientFailedToLogon (Client client, Exception cause)
    {
    }

    public void clientDidLogoff (Client client)
    {
    }
}
