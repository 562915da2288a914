/*
 * Adds artificial delay and loss to client traffic, driven by three runtime-adjustable
 * preferences. Upstream messages are time-stamped when queued in a() and, in b(), held back by
 * whatever part of a random delay is still left. Outgoing datagrams in c() are dropped or copied
 * and written later by a timer. Incoming datagrams in d() are either read directly with drops
 * skipped, or taken from bufferQueue, which a DatagramDelayer thread fills through DelayedDatagram
 * timers. When the maximum delay is zero or less, no delay is added and only drops apply.
 */
package com.garrotia.projectx.client;

import com.samskivert.swing.RuntimeAdjust;
import com.samskivert.util.af;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.net.UpstreamMessage;
import com.garrotia.projectx.ProjectXLog;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;

/**
 * Delays and drops messages for testing purposes.
 */
public final class DelayedClient extends com.garrotia.presents.client.q
{
    public DelayedClient (Client client)
    {
        super(client);
    }

    public int getTcpQueueSize ()
    {
        return TO.size();
    }

    public int getUdpQueueSize ()
    {
        return TQ.size();
    }

    @Override
    public final void a (UpstreamMessage message)
    {
        // Stamps the queue time so that b() can subtract the time already spent waiting from the
        // delay.
        message.Wc = System.currentTimeMillis();
        super.a(message);
    }

    @Override
    protected final void b (UpstreamMessage message)
        throws IOException
    {
        // Example: if getDelay() picks 200 ms and the message has waited 80 ms, the sender thread
        // sleeps 120 ms; a message that already waited longer is sent at once.
        if (maxDelayAdjust.getValue() > 0) {
            long elapsed = System.currentTimeMillis() - message.Wc;
            long delay = getDelay() - elapsed;
            if (delay > 0) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    // An interrupted sleep is only logged, and the message is still sent below.
                    ProjectXLog.log.warning(
                        "Interrupted while delaying message.", e);
                }
            }
        }
        super.b(message);
    }

    @Override
    protected final int c (final ByteBuffer buffer)
        throws IOException
    {
        if (shouldDropDatagram()) {
            // A dropped datagram reports all of its bytes as written, so the caller treats it as
            // sent.
            return buffer.remaining();
        }
        if (maxDelayAdjust.getValue() <= 0) {
            return TP.write(buffer);
        }
        // The contents are copied because put consumes the caller's buffer, and the timer writes
        // the copy later.
        final ByteBuffer delayedBuffer =
            ByteBuffer.allocate(buffer.remaining());
        delayedBuffer.put(buffer).flip();
        new com.samskivert.util.E(com.samskivert.util.E.RUN_DIRECT) {
            @Override
            public final void expired () {
                // TP may have been cleared before the timer fires; the datagram is then discarded.
                if (TP == null) {
                    return;
                }
                try {
                    TP.write(delayedBuffer);
                } catch (IOException e) {
                    ProjectXLog.log.warning(
                        "Failed to write delayed datagram.", e);
                }
            }
        }.schedule(getDelay());
        // Reports the copied byte count as written even though the write happens only when the
        // timer fires.
        return delayedBuffer.capacity();
    }

    @Override
    protected final int d (ByteBuffer buffer)
        throws IOException
    {
        // With no delay, reads repeat while shouldDropDatagram() says drop; each pass clears the
        // buffer, so a dropped datagram is overwritten by the next read.
        if (maxDelayAdjust.getValue() <= 0) {
            int size;
            do {
                buffer.clear();
                size = TP.read(buffer);
            } while (shouldDropDatagram());
            return size;
        }
        // The delayer thread's loop ends once the maximum delay becomes zero or less, so a thread
        // is restarted here when delay is enabled again.
        if (delayThread == null || !delayThread.isAlive()) {
            delayThread = new DatagramDelayer(this, "DatagramDelayer");
            delayThread.start();
        }
        // Datagrams arrive here only after the DatagramDelayer read them and their DelayedDatagram
        // timer put them on bufferQueue.
        ByteBuffer delayedBuffer = bufferQueue.get();
        buffer.clear();
        buffer.put(delayedBuffer);
        // Position after the put equals the number of bytes copied, which is returned as the read
        // length.
        return buffer.position();
    }

    /**
     * Returns the delay to apply.
     */
    protected static int getDelay ()
    {
        int max = maxDelayAdjust.getValue();
        if (max <= 0) {
            return 0;
        }
        // Negative minimums are clamped to 0, and min and max are ordered before the call, with
        // the upper bound passed plus one. For example, min 50 and max 20 give af.getInRange(20,
        // 51).
        int min = Math.max(0, minDelayAdjust.getValue());
        return af.getInRange(Math.min(min, max), Math.max(min, max) + 1);
    }

    /**
     * Returns whether or not a datagram should be dropped.
     */
    protected static boolean shouldDropDatagram ()
    {
        int dropRatio = dropRatioAdjust.getValue();
        // The setting is a percentage, so 25 passes 0.25f to af.getProbability; a setting of 0 or
        // less never drops.
        return dropRatio > 0 && af.getProbability(dropRatio / 100f);
    }

    /**
     * Receives datagrams on the client and queues them for delayed delivery.
     */
    static final class DatagramDelayer extends Thread
    {
        DatagramDelayer (DelayedClient client, String name)
        {
            super(name);
            this.client = client;
        }

        @Override
        public final void run ()
        {
            // The loop ends when the maximum delay drops to zero or less, or when TP becomes null.
            while (DelayedClient.maxDelayAdjust.getValue() > 0 &&
                   client.TP != null) {
                datagram.clear();
                try {
                    int length = client.TP.read(datagram);
                    // Zero-length reads and datagrams picked for dropping are discarded here.
                    if (length > 0 && !DelayedClient.shouldDropDatagram()) {
                        datagram.flip();
                        // Copied into an exact-size buffer because the 1450-byte datagram buffer
                        // is reused on the next pass.
                        ByteBuffer delayedBuffer =
                            ByteBuffer.allocate(datagram.remaining());
                        delayedBuffer.put(datagram).flip();
                        // Each datagram gets its own getDelay() value; on expiry, DelayedDatagram
                        // adds the copy to the owner's bufferQueue.
                        new DelayedDatagram(this,
                                com.samskivert.util.E.RUN_DIRECT,
                                delayedBuffer).
                            schedule(DelayedClient.getDelay());
                    }
                } catch (AsynchronousCloseException e) {
                    // An asynchronous close is expected during shutdown and is logged at debug
                    // level; the loop condition then decides whether to stop.
                    ProjectXLog.log.debug(
                        "Datagram delayer thread woken up in time to die.");
                } catch (IOException e) {
                    ProjectXLog.log.warning("Error receiving datagram.", e);
                }
            }
        }

        /** The owner. */
        final DelayedClient client;

        /** The datagram buffer. */
        private ByteBuffer datagram = ByteBuffer.allocate(1450);
    }

    /** Datagram receive thread. */
    private Thread delayThread;

    /** Already-delayed datagram buffers. */
    protected com.samskivert.util.ab<ByteBuffer> bufferQueue =
        new com.samskivert.util.ab<ByteBuffer>();

    /** The minimum delay to apply to messages. */
    private static RuntimeAdjust.c_2 minDelayAdjust =
        new RuntimeAdjust.c_2("The minimum delay to apply to sent " +
        "and received messages (ms).", "projectx.client.min_message_delay",
        ProjectXPrefs.prefs, 0);

    /** The maximum delay to apply to messages. */
    protected static RuntimeAdjust.c_2 maxDelayAdjust =
        new RuntimeAdjust.c_2("The maximum delay to apply to sent " +
        "and received messages (ms).", "projectx.client.max_message_delay",
        ProjectXPrefs.prefs, 0);

    /** The percentage of datagrams to drop. */
    private static RuntimeAdjust.c_2 dropRatioAdjust =
        new RuntimeAdjust.c_2("The percentage of datagrams to drop.",
        "projectx.client.datagram_drop_ratio", ProjectXPrefs.prefs, 0);
}
