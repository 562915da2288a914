package com.garrotia.projectx.dungeon.server.persist;

import com.google.common.collect.EnumMultiset;
import com.google.common.collect.Multiset;
import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.projectx.item.data.Mineral;

/**
 * The minerals found in the dungeons on one day: a count per mineral.
 */
public class DailyMineralsRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<DailyMineralsRecord> _R = DailyMineralsRecord.class;
    public static final ColumnExp<Integer> DAY = colexp(_R, "day");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The day, counted from the epoch. */
    @Id public int day;

    /** The number of each mineral found, by ordinal. */
    public int[] counts;

    /**
     * Returns the minerals found.
     */
    public Multiset<Mineral> getMinerals ()
    {
        Multiset<Mineral> minerals = EnumMultiset.create(Mineral.class);
        // A stored array shorter than Mineral.COUNT leaves the remaining minerals at zero. Entries
        // beyond Mineral.COUNT are ignored.
        for (int ii = 0; ii < counts.length && ii < Mineral.COUNT; ii++) {
            // A zero count adds nothing. Guava's multiset rejects a negative count with an
            // IllegalArgumentException.
            minerals.add(Mineral.VALUES.get(ii), counts[ii]);
        }
        return minerals;
    }

    // AUTO-GENERATED: METHODS START
    public static Key<DailyMineralsRecord> getKey (int day)
    {
        return newKey(_R, day);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(DAY); }
}
