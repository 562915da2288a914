package com.garrotia.coin.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * The price of the last trade on a coin exchange.
 */
public class CoinExLastPriceRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<CoinExLastPriceRecord> _R = CoinExLastPriceRecord.class;
    /**
     * One row per exchange, so each stored price replaces the last. An exchange with no row
     * reports -1 through the repository.
     */
    public static final ColumnExp<String> SERVER_ID = colexp(_R, "serverId");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The exchange. */
    @Id public String serverId;

    /** The price per unit of the last trade. */
    public int price;

    // AUTO-GENERATED: METHODS START
    public static Key<CoinExLastPriceRecord> getKey (String serverId)
    {
        // Keyed by the exchange id alone.
        return newKey(_R, serverId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(SERVER_ID); }
}
