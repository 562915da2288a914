package com.garrotia.projectx.admin.data;

import java.util.Date;

import com.garrotia.io.SimpleStreamableObject;
import com.garrotia.presents.dobj.DSet;
import com.garrotia.projectx.data.ProjectXCodes;

/**
 * The timings reported by clients for one kind of action, summed since the timings were last
 * reset: how many, how long in all and the shortest and longest (in milliseconds). Written as a
 * row of the admin timings viewer's CSV file.
 */
public class ClientTimingsEntry extends SimpleStreamableObject
    implements DSet.Entry
{
    /** The kind of action timed. */
    public ProjectXCodes.ClientTimingType type;

    /** When the entry was last updated. */
    public Date updated = new Date();

    /** The number of timings and the number of them that failed. */
    public int count, failures;

    /** The total, shortest and longest times, in milliseconds. */
    public long total, min = Long.MAX_VALUE, max;

    /** Creates an entry for unserialization. */
    public ClientTimingsEntry ()
    {
    }

    /** Creates an empty entry for the given kind of action. */
    public ClientTimingsEntry (ProjectXCodes.ClientTimingType type)
    {
        this.type = type;
    }

    /**
     * Adds one timing.
     */
    public void addTiming (long millis)
    {
        count++;
        total += millis;
        // min starts at Long.MAX_VALUE so the first timing replaces it; with no timings it stays
        // there.
        min = Math.min(min, millis);
        max = Math.max(max, millis);
        updated = new Date();
    }

    /**
     * Adds one failure.
     */
    public void addFailure ()
    {
        // Failures add nothing to count or total, so they don't affect the average.
        failures++;
        updated = new Date();
    }

    /**
     * Returns the mean time in milliseconds, or 0 without timings.
     */
    public long getAverage ()
    {
        // Integer division: a total of 10 over 3 timings gives 3.
        return (count == 0) ? 0 : total / count;
    }

    // from DSet.Entry
    public Comparable<?> getKey ()
    {
        // The action type is the set key, so there is one entry per type.
        return type;
    }
}
