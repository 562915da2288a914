package com.garrotia.projectx.item.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * Allocates bag ids: one record per bag.
 */
public class BagRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<BagRecord> _R = BagRecord.class;
    /**
     * The string must match the field name bagId.
     */
    public static final ColumnExp<Integer> BAG_ID = colexp(_R, "bagId");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The bag's id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public int bagId;

    // AUTO-GENERATED: METHODS START
    public static Key<BagRecord> getKey (int bagId)
    {
        // bagId is assigned by the database on insert (IDENTITY), so a key is only meaningful for
        // a stored bag.
        return newKey(_R, bagId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(BAG_ID); }
}
