package com.garrotia.projectx.dungeon.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * The crowns set aside to subsidize the minerals added to a rotating gate: one entry per mineral
 * and subtier, then one for the core.
 */
public class GateSubsidyRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<GateSubsidyRecord> _R = GateSubsidyRecord.class;
    /**
     * One row per gate. A gate with no row reads as all-zero subsidies through the repository.
     */
    public static final ColumnExp<Integer> GATE_ID = colexp(_R, "gateId");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The gate. */
    @Id public int gateId;

    /** The subsidies. */
    public int[] subsidies;

    // AUTO-GENERATED: METHODS START
    public static Key<GateSubsidyRecord> getKey (int gateId)
    {
        // The gate id is the whole key, so storing a record replaces all of that gate's subsidies.
        return newKey(_R, gateId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(GATE_ID); }
}
