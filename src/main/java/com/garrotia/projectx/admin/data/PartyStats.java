package com.garrotia.projectx.admin.data;

/**
 * Party statistics.
 */
public class PartyStats extends SessionStats
{
    /** The number of floors explored. */
    public int floors;

    /**
     * Notes that a party was removed.
     */
    public void noteRemoval (long addStamp, int floors)
    {
        super.noteRemoval(addStamp);
        // this.floors is the running total. The parameter is the floor count of the party being
        // removed.
        this.floors += floors;
    }

    /**
     * Computes the average floors per party.
     */
    public float getAverageFloors ()
    {
        return (removed == 0) ? 0f : ((float)floors / removed);
    }

    /**
     * Merges another stats instance into this one.
     */
    public void merge (PartyStats stats)
    {
        // This overloads merge(SessionStats) rather than overriding it. Floors are added only when
        // the argument is statically a PartyStats.
        super.merge(stats);
        floors += stats.floors;
    }

    @Override // documentation inherited
    public void reset ()
    {
        super.reset();
        floors = 0;
    }
}
