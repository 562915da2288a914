package com.garrotia.projectx.server.persist;

import java.sql.Timestamp;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * Tracks the vapor (energy) stamp of a client machine, shared by all accounts that play on it.
 */
public class MachIdentRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<MachIdentRecord> _R = MachIdentRecord.class;
    /**
     * The machine ident is the only key, so all accounts on one machine share one row and one
     * stamp.
     */
    public static final ColumnExp<String> IDENT = colexp(_R, "ident");
    public static final ColumnExp<Timestamp> VAPOR_STAMP = colexp(_R, "vaporStamp");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The machine identifier. */
    @Id public String ident;

    /** The time from which the machine's vapor pool is computed. */
    public Timestamp vaporStamp;

    /**
     * Creates a record for the identified machine.
     */
    public MachIdentRecord (String ident)
    {
        // The vapor stamp stays null until it is set.
        this.ident = ident;
    }

    /**
     * Creates a blank record.
     */
    public MachIdentRecord ()
    {
    }

    // AUTO-GENERATED: METHODS START
    public static Key<MachIdentRecord> getKey (String ident)
    {
        // Builds the single-column key from the machine ident.
        return newKey(_R, ident);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(IDENT); }
}
