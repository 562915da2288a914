package com.garrotia.projectx.client.input;

import com.google.common.collect.Lists;
import com.garrotia.presents.client.G;
import com.garrotia.presents.net.DownstreamMessage;

import java.util.List;

/**
 * Computes and stores sample rates per second over the sampling duration.
 */
public final class RateMeter
    implements G
{
    /**
     * Wrapper for event samples.
     */
    public static final class Sample
    {
        /**
         * The timestamp is taken at construction. Samples appended in order therefore stay oldest
         * first, which prune depends on.
         */
        public Sample (boolean pressed, int size, boolean noMessage, int index)
        {
            _timestamp = System.currentTimeMillis();
            _pressed = pressed;
            _size = size;
            this.noMessage = noMessage;
            this.index = index;
        }

        /** Gets the timestamp assigned to the sample. */
        public long getTimestamp ()
        {
            return _timestamp;
        }

        /** Returns the flag recorded with the sample. */
        public boolean isPressed ()
        {
            return _pressed;
        }

        /** Gets the size. */
        public int getSize ()
        {
            return _size;
        }

        public boolean isNoMessage ()
        {
            return noMessage;
        }

        public int getIndex ()
        {
            return index;
        }

        /** The timestamp assigned to the sample. */
        private long _timestamp;

        /** The flag recorded with the sample. */
        private boolean _pressed;

        /** The size of the sample. */
        private int _size;

        private boolean noMessage;

        private int index;
    }

    /**
     * Creates a rate meter; the sampling duration is always five seconds.
     */
    public RateMeter (int duration)
    {
        _duration = 5000;
    }

    /**
     * Returns the length of the sampling duration in milliseconds.
     */
    public final int getDuration ()
    {
        return _duration;
    }

    /**
     * Returns the rate of key presses per second.
     */
    public synchronized float pressRate ()
    {
        // Both sample lists are guarded by this object's monitor. Every access goes through a
        // synchronized method.
        return rate(_pressSamples);
    }

    /**
     * Returns the total size of all key presses per second.
     */
    public synchronized int pressTotal ()
    {
        return totalSize(_pressSamples);
    }

    /**
     * Returns the rate of incoming messages per second.
     */
    public synchronized float messageRate ()
    {
        return rate(messageSamples);
    }

    /**
     * Returns the total size of all messages per second.
     */
    public synchronized int messageTotal ()
    {
        return totalSize(messageSamples);
    }

    /**
     * This does not prune, so the count may include samples older than the window.
     */
    public synchronized int messageCount ()
    {
        return messageSamples.size();
    }

    /**
     * Indexes shift whenever a prune drops old samples. An index is only good until the next
     * record, rate or total call.
     */
    public synchronized Sample getMessage (int index)
    {
        return messageSamples.get(index);
    }

    /**
     * Records a press with the given size.
     */
    public synchronized void a (boolean pressed, int size)
    {
        // Press samples always record noMessage false and index 0.
        addSample(_pressSamples, new Sample(pressed, size, false, 0));
    }

    /**
     * Records a message with the given size.
     */
    public synchronized void a (boolean pressed, int size, DownstreamMessage message, int index)
    {
        // noMessage is true exactly when no message was supplied.
        addSample(messageSamples, new Sample(pressed, size, message == null, index));
    }

    /**
     * Computes the rate for the given sample set.
     */
    private float rate (List<? extends Sample>samples)
    {
        // prune samples outside of the time range
        prune(samples, System.currentTimeMillis());

        // the rate is the number of samples divided by the time range
        // converted to seconds
        return (samples.size() * 1000f) / _duration;
    }

    /**
     * Computes the total size for the given sample set.
     */
    private int totalSize (List<? extends Sample> samples)
    {
        // prune samples outside of the time range
        prune(samples, System.currentTimeMillis());

        // get the total size for the samples
        int size = 0;
        for (int ii = 0, ll = samples.size(); ii < ll; ii++) {
            size += samples.get(ii).getSize();
        }

        // the rate is the sum of the samples divided by the time range
        // converted to seconds
        return (size * 1000) / _duration;
    }

    /**
     * Adds a sample to the given set.
     */
    private <T extends Sample> void addSample (List<T> samples, T sample)
    {
        // add the sample
        samples.add(sample);

        // prune against the time range
        prune(samples, sample.getTimestamp());
    }

    /**
     * Removes samples from a sample list before the start of the time range.
     */
    private void prune (List<? extends Sample> samples, long now)
    {
        // Samples stamped exactly at the window start are kept. Only the head is examined, because
        // the list is oldest first.
        long then = now - _duration;
        while (!samples.isEmpty() && samples.get(0).getTimestamp() < then) {
            samples.remove(0);
        }
    }

    /** The length of the sampling duration in milliseconds. */
    private int _duration;

    /** Samples of key presses. */
    private List<Sample> _pressSamples = Lists.newArrayList();

    /** Samples of messages. */
    private List<Sample> messageSamples = Lists.newArrayList();
}
