package com.garrotia.coin.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * The coins held by an account (a player's account or a holding account such as @@SERVER@@).
 */
public class CoinAccountRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<CoinAccountRecord> _R = CoinAccountRecord.class;
    public static final ColumnExp<String> ACCOUNT_NAME = colexp(_R, "accountName");
    /**
     * COINS is the column that CoinRepository.adjust rewrites with updatePartial. The count drops
     * when coins are reserved and rises when they are returned.
     */
    public static final ColumnExp<Integer> COINS = colexp(_R, "coins");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The account. */
    @Id public String accountName;

    /** The coins available (reserved coins are not counted). */
    public int coins;

    // AUTO-GENERATED: METHODS START
    public static Key<CoinAccountRecord> getKey (String accountName)
    {
        // One row per account name, created on its first change.
        return newKey(_R, accountName);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(ACCOUNT_NAME); }
}
