// Stand-in for the base of the client's directors, written from this project's callers: it
// observes the client and hears of its logon, logoff and client object changes.
package com.garrotia.presents.client;

import com.garrotia.presents.util.PresentsContext;

public class BasicDirector extends ClientAdapter
{
    public BasicDirector (PresentsContext ctx)
    {
        _ctx = ctx;
        ctx.getClient().addClientObserver(this);
    }

    /** Makes a director that observes no client. */
    protected BasicDirector ()
    {
    }

    @Override
    public void c (Client client)
    {
        clientObjectUpdated(client);
    }

    /** Called when the client object is first known and whenever it changes. */
    protected void clientObjectUpdated (Client client)
    {
        g(client);
    }

    /** The short name callers use for {@link #clientObjectUpdated}. */
    protected void g (Client client)
    {
    }

    protected PresentsContext _ctx;
}
