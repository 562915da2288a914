package com.garrotia.projectx.tools.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * Used to track database update numbers.
 */
public class DatabaseUpdateRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    /** The class of this record. */
    public static final Class<DatabaseUpdateRecord> _R = DatabaseUpdateRecord.class;

    /** The column identifier for the {@link #version} field. */
    public static final ColumnExp<Long> VERSION = colexp(_R, "version");

    /** The column identifier for the {@link #complete} field. */
    public static final ColumnExp<Boolean> COMPLETE = colexp(_R, "complete");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The database version for which we're storing an update record. */
    @Id public long version;

    /** Whether or not the update has been completed. */
    public boolean complete;

    /**
     * Creates a new update record with the supplied version number.
     */
    public DatabaseUpdateRecord (long version)
    {
        // The version is the primary key (registered as the key field below), so each version
        // number maps to at most one update record.
        this.version = version;
    }

    /**
     * Creates a blank record.
     */
    public DatabaseUpdateRecord ()
    {
    }

    // AUTO-GENERATED: METHODS START
    /**
     * Create and return a primary {@link Key} to identify a {@link DatabaseUpdateRecord}
     * with the supplied key values.
     */
    public static Key<DatabaseUpdateRecord> getKey (long version)
    {
        // Builds a key from the version alone, matching the single key field registered in the
        // static block.
        return newKey(_R, version);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(VERSION); }
}
