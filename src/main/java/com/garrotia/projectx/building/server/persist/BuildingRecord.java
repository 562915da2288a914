package com.garrotia.projectx.building.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * Stores the metadata of a kind of building (such as the guild hall).
 */
public class BuildingRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<BuildingRecord> _R = BuildingRecord.class;
    /**
     * Column for the key field; the static block registers it as the record's key.
     */
    public static final ColumnExp<String> INTERNAL_ID = colexp(_R, "internalId");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The building's internal identifier. */
    @Id public String internalId;

    /** The scene in which visitors arrive. */
    public int defaultSceneId;

    // AUTO-GENERATED: METHODS START
    public static Key<BuildingRecord> getKey (String internalId)
    {
        // The key is built from internalId alone, the only @Id field.
        return newKey(_R, internalId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(INTERNAL_ID); }
}
