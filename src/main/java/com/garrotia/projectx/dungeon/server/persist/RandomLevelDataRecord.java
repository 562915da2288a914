package com.garrotia.projectx.dungeon.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.projectx.dungeon.server.random.RandomLevelData;

/**
 * The settings of a kind of randomly generated level.
 */
public class RandomLevelDataRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<RandomLevelDataRecord> _R = RandomLevelDataRecord.class;
    /**
     * The gates refer to these settings by this id.
     */
    public static final ColumnExp<String> ID = colexp(_R, "id");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The identifier by which gates name the settings. */
    @Id public String id;

    /** The settings. */
    public RandomLevelData data;

    // AUTO-GENERATED: METHODS START
    public static Key<RandomLevelDataRecord> getKey (String id)
    {
        // The key is the id string itself. It is not generated.
        return newKey(_R, id);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(ID); }
}
