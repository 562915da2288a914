package com.garrotia.coin.server.persist;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

/**
 * Coins taken from an account and held until they are spent, transferred or returned.
 */
public class CoinReservationRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<CoinReservationRecord> _R = CoinReservationRecord.class;
    /**
     * takeReservation loads and deletes a row in one step, so an id can be spent, transferred or
     * returned only once.
     */
    public static final ColumnExp<Integer> RESERVATION_ID = colexp(_R, "reservationId");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The reservation's id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public int reservationId;

    /** The account the coins were taken from. */
    public String accountName;

    /** The number of coins held. */
    public int coins;

    // AUTO-GENERATED: METHODS START
    public static Key<CoinReservationRecord> getKey (int reservationId)
    {
        // Ids come from the identity column; reserveCoins returns the one filled in on insertion.
        return newKey(_R, reservationId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(RESERVATION_ID); }
}
