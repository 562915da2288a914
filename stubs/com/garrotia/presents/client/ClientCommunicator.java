// Stand-in for the client's socket communicator, written from this project's callers. No
// socket is opened here: it keeps its queues and channels unset, and reads and writes nothing.
package com.garrotia.presents.client;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.DatagramChannel;
import java.nio.channels.SocketChannel;
import java.util.concurrent.ConcurrentLinkedQueue;

import com.garrotia.presents.io.FramedInputStream;
import com.garrotia.presents.net.UpstreamMessage;

public class ClientCommunicator extends Communicator
{
    public ClientCommunicator (Client client)
    {
        super(client);
    }

    /** Sends a queued message; there is no channel to send it on. */
    protected void sendMessage (UpstreamMessage msg)
        throws IOException
    {
    }

    protected int writeDatagram (ByteBuffer buf)
        throws IOException
    {
        return 0;
    }

    protected boolean readFrame ()
        throws IOException
    {
        return _fin.readFrame(_channel);
    }

    protected int readDatagram (ByteBuffer buf)
        throws IOException
    {
        return 0;
    }

    protected SocketChannel _channel;
    protected DatagramChannel _datagramChannel;
    protected FramedInputStream _fin = new FramedInputStream();
    protected ConcurrentLinkedQueue<Object> _dataq = new ConcurrentLinkedQueue<Object>();
}
