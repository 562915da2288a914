package com.garrotia.projectx.dungeon.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * A knight's progress flags through a gate.
 */
public class GateProgressRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<GateProgressRecord> _R = GateProgressRecord.class;
    public static final ColumnExp<Integer> KNIGHT_ID = colexp(_R, "knightId");
    /**
     * Knight and gate together form the key, so each knight has one row per gate.
     */
    public static final ColumnExp<Integer> GATE_ID = colexp(_R, "gateId");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The knight. */
    @Id public int knightId;

    /** The gate. */
    @Id public int gateId;

    /** The progress flags. */
    public int flags;

    // AUTO-GENERATED: METHODS START
    public static Key<GateProgressRecord> getKey (int knightId, int gateId)
    {
        // The key values follow the order of registerKeyFields below: knight, then gate.
        return newKey(_R, knightId, gateId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(KNIGHT_ID, GATE_ID); }
}
