package com.garrotia.coin.server.persist;

import java.sql.Timestamp;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * One change to an account's coins.
 */
public class CoinHistoryRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<CoinHistoryRecord> _R = CoinHistoryRecord.class;
    /**
     * Ids come from the identity column on insertion.
     */
    public static final ColumnExp<Integer> ENTRY_ID = colexp(_R, "entryId");
    /**
     * TIME is what summarizeHistory filters on; summary rows carry the cutoff as their time.
     */
    public static final ColumnExp<Timestamp> TIME = colexp(_R, "time");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The entry's id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public int entryId;

    /** The account. */
    public String accountName;

    /** The change in coins. */
    public int delta;

    /** The kind of activity, as given by the caller. */
    public int type;

    /** A translatable description of the change. */
    public String description;

    /** When the change happened. */
    public Timestamp time;

    /**
     * Stamps the current time. Callers that need another time, such as summaries, set it
     * afterwards.
     */
    public CoinHistoryRecord (String accountName, int delta, int type, String description)
    {
        this.accountName = accountName;
        // Negative when coins leave the account, positive when they arrive.
        this.delta = delta;
        this.type = type;
        this.description = description;
        time = new Timestamp(System.currentTimeMillis());
    }

    /**
     * Creates a blank record.
     */
    public CoinHistoryRecord ()
    {
    }

    // AUTO-GENERATED: METHODS START
    public static Key<CoinHistoryRecord> getKey (int entryId)
    {
        return newKey(_R, entryId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(ENTRY_ID); }
}
