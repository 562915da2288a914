package com.garrotia.projectx.data;

import com.garrotia.io.SimpleStreamableObject;

/**
 * Represents a general zone instance.
 */
public class ZoneInstanceSummary extends SimpleStreamableObject
{
    /** Current server capacity. */
    public static enum Capacity
    {
        /**
         * Constants are checked in declared order, highest threshold first, so the first one met
         * wins.
         */
        RED (0.9f, "High"),
        YELLOW (0.7f, "Medium"),
        /**
         * A 0.0 threshold makes GREEN match any non-negative population.
         */
        GREEN (0.0f, "Low");

        Capacity (float pct, String type)
        {
            _pct = pct;
            _type = type;
        }

        public float getPct ()
        {
            return _pct;
        }

        public String getType ()
        {
            return _type;
        }

        protected float _pct;
        protected String _type;
    }

    /** The id of this instance. */
    public int instanceId;

    /** The language of this instance. */
    public String language;

    /** The capacity of the instance. */
    public Capacity capacity;

    /** Creates a summary, estimating the capacity from the population.
     * @param pop number of people currently in this instance.
     * @param maxPop maximum number of people this instance can support. */
    public ZoneInstanceSummary (int instanceId, String language, int pop, int maxPop)
    {
        this.instanceId = instanceId;
        this.language = language;

        for (Capacity c : Capacity.values()) {
            // E.g. maxPop 100, pop 75: 75 < 90 but 75 >= 70 gives YELLOW. A negative pop matches
            // nothing and leaves capacity null.
            if (pop >= (maxPop * c.getPct())) {
                capacity = c;
                break;
            }
        }
    }

    /**
     * Used for unserialization; fields stay at defaults until streamed in.
     */
    public ZoneInstanceSummary ()
    {
    }
}
