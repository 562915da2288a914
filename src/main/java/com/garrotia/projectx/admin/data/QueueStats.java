package com.garrotia.projectx.admin.data;

/**
 * Queue statistics.
 */
public class QueueStats extends SessionStats
{
    /** The number of entries abandoned. */
    public int abandoned;

    /**
     * Notes that a queue entry was removed.
     */
    public void noteRemoval (long addStamp, boolean abandoned)
    {
        super.noteRemoval(addStamp);
        if (abandoned) {
            // this.abandoned is the counter. The parameter says whether this particular removal
            // was an abandonment.
            this.abandoned++;
        }
    }

    /**
     * Computes the percentage of queue entries abandoned.
     */
    public int getPercentAbandoned ()
    {
        // Whole percent, truncated: 1 abandoned of 3 removed gives 100 / 3 = 33. Returns 0 when
        // nothing was removed.
        return (removed == 0) ? 0 : (abandoned * 100 / removed);
    }

    /**
     * Merges another stats instance into this one.
     */
    public void merge (QueueStats stats)
    {
        super.merge(stats);
        abandoned += stats.abandoned;
    }

    @Override // documentation inherited
    public void reset ()
    {
        super.reset();
        abandoned = 0;
    }
}
