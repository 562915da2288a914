package com.garrotia.projectx.admin.data;

import com.garrotia.io.SimpleStreamableObject;

/**
 * Records game client sessions.
 */
public class SessionStats extends SimpleStreamableObject
    implements Cloneable
{
    /** The number of sessions added. */
    public int added;

    /** The number of sessions removed. */
    public int removed;

    /** The maximum number of simultaneous sessions. */
    public int maximum;

    /** The total duration of all sessions in ms. */
    public long totalDuration;

    /** The maximum duration of any session in ms. */
    public long maximumDuration;

    /**
     * Notes that a session was added.
     */
    public void noteAddition ()
    {
        added++;
        // The peak of added minus removed is checked after each addition.
        maximum = Math.max(maximum, getCurrent());
    }

    /**
     * Notes that a session was removed.
     */
    public void noteRemoval (long addStamp)
    {
        removed++;
        // Duration is measured against System.currentTimeMillis, so addStamp must come from that
        // clock. A stamp taken 1500 ms earlier adds 1500.
        long duration = System.currentTimeMillis() - addStamp;
        totalDuration += duration;
        maximumDuration = Math.max(maximumDuration, duration);
    }

    /**
     * Returns the number of current sessions.
     */
    public int getCurrent ()
    {
        return added - removed;
    }

    /**
     * Computes the average duration of a session.
     */
    public long getAverageDuration ()
    {
        // Integer division: 3 sessions totalling 10000 ms average 3333 ms.
        return (removed == 0) ? 0L : (totalDuration / removed);
    }

    /**
     * Resets the statistics.
     */
    public void reset ()
    {
        added = removed = 0;
        totalDuration = 0L;
    }

    /**
     * Merges another stats instance into this one.
     */
    public void merge (SessionStats stats)
    {
        added += stats.added;
        removed += stats.removed;
        // The peak is recomputed from the combined current count after both counters are summed.
        // It is not taken from stats.maximum.
        maximum = Math.max(maximum, getCurrent());
        totalDuration += stats.totalDuration;
        maximumDuration = Math.max(maximumDuration, stats.maximumDuration);
    }

    @Override
    public SessionStats clone ()
    {
        try {
            return (SessionStats)super.clone();
        } catch (CloneNotSupportedException e) {
            // Cannot be thrown, since this class implements Cloneable.
            throw new AssertionError(e); // not going to happen
        }
    }
}
