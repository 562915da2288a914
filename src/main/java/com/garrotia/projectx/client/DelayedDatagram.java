package com.garrotia.projectx.client;

import com.samskivert.util.al;

import java.nio.ByteBuffer;

/**
 * A datagram that is delayed before adding to the buffer queue.
 */
final class DelayedDatagram extends com.samskivert.util.E
{
    DelayedDatagram (DelayedClient.DatagramDelayer owner, al runner, ByteBuffer buffer)
    {
        super(runner);
        this.owner = owner;
        this.buffer = buffer;
    }

    @Override
    public final void expired ()
    {
        // Once the delay has passed, the flipped buffer joins the queue that DelayedClient's d()
        // reads from.
        owner.client.bufferQueue.al(buffer);
    }

    /** The owner. */
    private DelayedClient.DatagramDelayer owner;

    /** The datagram buffer. */
    private ByteBuffer buffer;
}
