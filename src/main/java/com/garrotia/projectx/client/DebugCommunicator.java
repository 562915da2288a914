package com.garrotia.projectx.client;

import com.samskivert.swing.RuntimeAdjust;
import com.samskivert.util.Interval;
import com.samskivert.util.Queue;
import com.samskivert.util.RandomUtil;
import com.garrotia.presents.client.Client;
import com.garrotia.presents.client.ClientCommunicator;
import com.garrotia.presents.net.UpstreamMessage;
import com.garrotia.projectx.Log;

import java.io.IOException;
import java.nio.ByteBuffer;
import java.nio.channels.AsynchronousCloseException;

/**
 * A class to extend the normal client communicator with features for debugging.
 */
public class DebugCommunicator extends ClientCommunicator
{
    public DebugCommunicator (Client client)
    {
        super(client);
    }

    /**
     * Returns the number of messages queued to be sent over the network.
     */
    public int getMessageQueueSize ()
    {
        return _msgq.size();
    }

    /**
     * Returns the number of datagrams received and ready to process.
     */
    public int getDatagramQueueSize ()
    {
        return _dataq.size();
    }

    @Override
    public void postMessage (UpstreamMessage msg)
    {
        // Stamps the post time so sendMessage can count the time already spent queued against the
        // delay.
        msg.received = System.currentTimeMillis();
        super.postMessage(msg);
    }

    @Override
    protected void sendMessage (UpstreamMessage msg)
        throws IOException
    {
        // delay if configured
        if (_maxMessageDelay.getValue() > 0) {
            // Only the remainder is slept; with a 200 ms delay and 150 ms spent queued, the send
            // waits 50 ms.
            long delay = getDelay() - (System.currentTimeMillis() - msg.received);
            if (delay > 0L) {
                try {
                    Thread.sleep(delay);
                } catch (InterruptedException e) {
                    Log.log.warning("Interrupted while delaying message.", e);
                }
            }
        }
        super.sendMessage(msg);
    }

    @Override
    protected int writeDatagram (ByteBuffer buf)
        throws IOException
    {
        // potentially drop the datagram
        if (shouldDrop()) {
            // Reports the whole buffer as written so the caller treats the dropped datagram as
            // sent.
            return buf.remaining();
        }

        // simply write now if not delaying
        if (_maxMessageDelay.getValue() <= 0) {
            return _datagramChannel.write(buf);
        }

        // schedule delayed write otherwise
        final ByteBuffer cbuf = ByteBuffer.allocate(buf.remaining());
        cbuf.put(buf).flip();
        new Interval() {
            @Override public void expired () {
                // The channel may have closed while the write was pending.
                if (_datagramChannel == null) {
                    return;
                }
                try {
                    _datagramChannel.write(cbuf);
                } catch (IOException e) {
                    Log.log.warning("Failed to write delayed datagram.", e);
                }
            }
        }.schedule(getDelay());
        // Reports full length at once; the real write happens later.
        return cbuf.capacity();
    }

    @Override
    protected boolean readFrame ()
        throws IOException
    {
        return _fin.readFrame(_channel);
    }

    @Override
    protected int readDatagram (ByteBuffer buf)
        throws IOException
    {
        // read immediately if not delaying
        if (_maxMessageDelay.getValue() <= 0) {
            int read;
            // A dropped datagram is discarded and the next read is done; the loop ends only on one
            // that is kept.
            do {
                buf.clear();
                read = _datagramChannel.read(buf);
            } while (shouldDrop());
            return read;
        }

        // create the datagram delayer if it's not initialized
        if (_ddelayer == null || !_ddelayer.isAlive()) {
            (_ddelayer = createDatagramDelayer()).start();
        }

        // wait until we have one in the queue
        ByteBuffer dbuf = _dqueue.get();
        buf.clear();
        buf.put(dbuf);
        return buf.position();
    }

    /**
     * Returns the delay to apply to the next operation.
     */
    protected int getDelay ()
    {
        int maxDelay = _maxMessageDelay.getValue();
        if (maxDelay <= 0) {
            return 0;
        }
        int minDelay = Math.max(0, _minMessageDelay.getValue());
        // The bounds are ordered so a min above max still works; the upper bound gets +1 to
        // include max, so 20 and 50 give 20 through 50.
        return RandomUtil.getInRange(Math.min(minDelay, maxDelay), Math.max(minDelay, maxDelay) + 1);
    }

    /**
     * Returns whether we should drop the current datagram.
     */
    protected boolean shouldDrop ()
    {
        int dropRatio = _datagramDropRatio.getValue();
        // The setting is a percentage; 25 drops about a quarter of datagrams.
        return dropRatio > 0 && RandomUtil.getProbability(dropRatio / 100f);
    }

    /**
     * Creates a thread to read and delay datagrams.
     */
    protected Thread createDatagramDelayer ()
    {
        return new Thread("DatagramDelayer") {
            @Override public void run () {
                while (_maxMessageDelay.getValue() > 0 && _datagramChannel != null) {
                    _buf.clear();
                    try {
                        int size = _datagramChannel.read(_buf);
                        if (size > 0 && !shouldDrop()) {
                            scheduleDatagram();
                        }
                    } catch (AsynchronousCloseException ace) {
                        Log.log.debug("Datagram delayer thread woken up in time to die.");
                    } catch (IOException e) {
                        Log.log.warning("Error receiving datagram.", e);
                    }
                }
            }

            /**
             * Schedules the datagram in the read buffer.
             */
            protected void scheduleDatagram () {
                // Each datagram is copied out because _buf is cleared and reused for the next
                // read.
                _buf.flip();
                final ByteBuffer cbuf = ByteBuffer.allocate(_buf.remaining());
                cbuf.put(_buf).flip();
                new Interval() {
                    @Override public void expired () {
                        _dqueue.append(cbuf);
                    }
                }.schedule(getDelay());
            }

            /** The buffer in which we receive datagram data. */
            protected ByteBuffer _buf = ByteBuffer.allocate(1450);
        };
    }

    /** The datagram queue. */
    protected Queue<ByteBuffer> _dqueue = Queue.newQueue();

    /** Reads and delays datagrams when configured. */
    protected Thread _ddelayer;

    /** The minimum amount by which to delay messages. */
    protected static RuntimeAdjust.IntAdjust _minMessageDelay = new RuntimeAdjust.IntAdjust(
        "The minimum delay to apply to sent and received messages (ms).",
        "projectx.client.min_message_delay", ProjectXPrefs._prefs, 0);

    /** The maximum amount by which to delay messages. */
    protected static RuntimeAdjust.IntAdjust _maxMessageDelay = new RuntimeAdjust.IntAdjust(
        "The maximum delay to apply to sent and received messages (ms).",
        "projectx.client.max_message_delay", ProjectXPrefs._prefs, 0);

    /** The percentage of datagrams to drop. */
    protected static RuntimeAdjust.IntAdjust _datagramDropRatio = new RuntimeAdjust.IntAdjust(
        "The percentage of datagrams to drop.",
        "projectx.client.datagram_drop_ratio", ProjectXPrefs._prefs, 0);
}
