package com.garrotia.projectx.dungeon.server.persist;

import com.google.common.collect.Multiset;
import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.projectx.item.data.Muffin;

/**
 * Minerals added by a knight to a subtier of a rotating gate.
 */
public class BucketRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<BucketRecord> _R = BucketRecord.class;
    public static final ColumnExp<Integer> BUCKET_ID = colexp(_R, "bucketId");
    /**
     * Lets the repository select and delete all buckets of one gate, though the gate is not part
     * of the key.
     */
    public static final ColumnExp<Integer> GATE_ID = colexp(_R, "gateId");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The bucket's id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public int bucketId;

    /** The gate. */
    public int gateId;

    /** The knight that added the minerals, and the knight's guild (or 0). */
    public int knightId, guildId;

    /** The subtier. */
    public int subtier;

    /** The minerals added. */
    public Multiset<Muffin> muffins;

    /** The number of shares the adding earned. */
    public int shares;

    /** When the minerals were added, in seconds since the epoch. */
    public int time;

    // AUTO-GENERATED: METHODS START
    public static Key<BucketRecord> getKey (int bucketId)
    {
        // The key is the generated bucket id alone, so each addition is its own row, even for the
        // same knight, gate and subtier.
        return newKey(_R, bucketId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(BUCKET_ID); }
}
