// Stand-in for a client's link to the server, written from this project's callers. The
// network is not rebuilt: messages posted to it are queued and go nowhere.
package com.garrotia.presents.client;

import java.util.concurrent.ConcurrentLinkedQueue;

import com.garrotia.presents.net.UpstreamMessage;

public abstract class Communicator
{
    public Communicator (Client client)
    {
        _client = client;
    }

    public void postMessage (UpstreamMessage msg)
    {
        _msgq.add(msg);
    }

    protected Client _client;
    protected ConcurrentLinkedQueue<UpstreamMessage> _msgq =
        new ConcurrentLinkedQueue<UpstreamMessage>();
}
