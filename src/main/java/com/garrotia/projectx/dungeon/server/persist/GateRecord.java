package com.garrotia.projectx.dungeon.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.projectx.dungeon.server.data.GateData;

/**
 * Stores a gate's configuration.
 */
public class GateRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<GateRecord> _R = GateRecord.class;
    public static final ColumnExp<Integer> GATE_ID = colexp(_R, "gateId");
    /**
     * Allows the repository to rewrite the data column alone, by key, without touching the rest of
     * the row.
     */
    public static final ColumnExp<GateData> DATA = colexp(_R, "data");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The gate's id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public int gateId;

    /** The gate's configuration. */
    public GateData data;

    // AUTO-GENERATED: METHODS START
    public static Key<GateRecord> getKey (int gateId)
    {
        // The id is generated on insert, so a record has no usable key before it is inserted.
        return newKey(_R, gateId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(GATE_ID); }
}
