// Stand-in: hears of a client's logon and logoff, written from this project's callers.
package com.garrotia.presents.client;

public interface ClientObserver
{
    void clientWillLogon (Client client);

    void clientDidLogon (Client client);

    void clientFailedToLogon (Client client, Exception cause);

    void clientConnectionFailed (Client client, Exception cause);

    /** Returns false to refuse a logoff that may be refused. */
    boolean clientWillLogoff (Client client);

    void clientDidLogoff (Client client);

    void clientDidClear (Client client);
}
