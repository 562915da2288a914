// Short name callers use for the socket communicator (see ClientCommunicator), with the short
// names of its members: a posts, b sends, c writes and d reads a datagram; TO and TQ are the
// message and datagram queues, TP the datagram channel.
package com.garrotia.presents.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.util.Queue;

import com.garrotia.presents.net.UpstreamMessage;

public class q extends ClientCommunicator
{
    public q (Client client)
    {
        super(client);
    }

    public void a (UpstreamMessage message)
    {
        super.postMessage(message);
    }

    @Override
    public void postMessage (UpstreamMessage message)
    {
        a(message);
    }

    protected void b (UpstreamMessage message)
        throws IOException
    {
        super.sendMessage(message);
    }

    @Override
    protected void sendMessage (UpstreamMessage message)
        throws IOException
    {
        b(message);
    }

    protected int c (ByteBuffer buffer)
        throws IOException
    {
        return super.writeDatagram(buffer);
    }

    @Override
    protected int writeDatagram (ByteBuffer buffer)
        throws IOException
    {
        return c(buffer);
    }

    protected int d (ByteBuffer buffer)
        throws IOException
    {
        return super.readDatagram(buffer);
    }

    @Override
    protected int readDatagram (ByteBuffer buffer)
        throws IOException
    {
        return d(buffer);
    }

    protected Queue<UpstreamMessage> TO = _msgq;
    protected DatagramChannel TP;
    protected Queue<Object> TQ = _dataq;
}
