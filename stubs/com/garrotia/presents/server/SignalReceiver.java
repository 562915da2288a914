// Stand-in: hears a signal sent to the server process, from this project's callers.
package com.garrotia.presents.server;

public interface SignalReceiver
{
    void received ();
}
