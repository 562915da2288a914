// Stand-in: a client observer that ignores what it isn't told to handle. Callers override
// either the plain names or the short ones (c, a, h) that the plain names call.
package com.garrotia.presents.client;

public class ClientAdapter implements ClientObserver
{
    public void clientWillLogon (Client client)
    {
    }

    public void clientDidLogon (Client client)
    {
        c(client);
    }

    public void clientFailedToLogon (Client client, Exception cause)
    {
        a(client, cause);
    }

    public void clientConnectionFailed (Client client, Exception cause)
    {
    }

    public boolean clientWillLogoff (Client client)
    {
        return true;
    }

    public void clientDidLogoff (Client client)
    {
        h(client);
    }

    public void clientDidClear (Client client)
    {
        a(client);
    }

    /** The short name callers use for {@link #clientDidLogon}. */
    public void c (Client client)
    {
    }

    /** The short name callers use for {@link #clientFailedToLogon}. */
    public void a (Client client, Exception cause)
    {
    }

    /** The short name callers use for {@link #clientDidClear}. */
    public void a (Client client)
    {
    }

    /** The short name callers use for {@link #clientDidLogoff}. */
    public void h (Client client)
    {
    }
}
