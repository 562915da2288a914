package com.garrotia.projectx.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * A knight name that may not be taken, beyond the static list in reserved_names.txt.
 */
public class ReservedNameRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<ReservedNameRecord> _R = ReservedNameRecord.class;
    /**
     * The name is the record's whole primary key.
     */
    public static final ColumnExp<String> NAME = colexp(_R, "name");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The reserved name. */
    @Id public String name;

    // AUTO-GENERATED: METHODS START
    public static Key<ReservedNameRecord> getKey (String name)
    {
        // Keying by the name alone means each name can be reserved only once; inserting the same
        // name again collides on the key.
        return newKey(_R, name);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(NAME); }
}
