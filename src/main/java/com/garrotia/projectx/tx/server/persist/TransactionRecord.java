package com.garrotia.projectx.tx.server.persist;

import java.sql.Timestamp;

import com.samskivert.depot.Key;
import com.samskivert.depot.PersistentRecord;
import com.samskivert.depot.annotation.Column;
import com.samskivert.depot.annotation.GeneratedValue;
import com.samskivert.depot.annotation.GenerationType;
import com.samskivert.depot.annotation.Id;
import com.samskivert.depot.expression.ColumnExp;

import com.garrotia.projectx.tx.gwt.Transaction;

/**
 * One logged movement of items or crowns between knights (knight id 0 being the game itself).
 * The event and payload types are stored by ordinal.
 */
public class TransactionRecord extends PersistentRecord
{
    // AUTO-GENERATED: FIELDS START
    public static final Class<TransactionRecord> _R = TransactionRecord.class;
    /**
     * CREATED has a column expression because purgeOldTransactions filters on it.
     */
    public static final ColumnExp<Long> TRANSACTION_ID = colexp(_R, "transactionId");
    public static final ColumnExp<Timestamp> CREATED = colexp(_R, "created");
    // AUTO-GENERATED: FIELDS END

    /** The schema version associated with this record. */
    public static final int SCHEMA_VERSION = 1;

    /** The row's id. */
    @Id @GeneratedValue(strategy=GenerationType.IDENTITY)
    public long transactionId;

    /** The {@link Transaction.EventType} ordinal. */
    public int eventType;

    /** The knight giving. */
    public int sourceKnightId;

    /** The knight receiving. */
    public int targetKnightId;

    /** When the transaction happened. */
    public Timestamp created;

    /** The {@link Transaction.PayloadType} ordinal. */
    public int payloadType;

    /** The quantity of items or crowns. */
    public int quantity;

    /** The item's id, for an item payload. */
    public long itemId;

    /** The item's config name, for an item payload. */
    @Column(nullable=true)
    public String itemConfigName;

    /**
     * Creates a record of items changing hands.
     */
    public static TransactionRecord ofItems (
        Transaction.EventType event, int sourceKnightId, int targetKnightId, long itemId,
        String itemConfigName, int count)
    {
        // For items, the count goes into quantity.
        TransactionRecord rec = create(event, sourceKnightId, targetKnightId,
            Transaction.PayloadType.ITEM, count);
        rec.itemId = itemId;
        rec.itemConfigName = itemConfigName;
        return rec;
    }

    /**
     * Creates a record of crowns changing hands.
     */
    public static TransactionRecord ofCrowns (
        Transaction.EventType event, int sourceKnightId, int targetKnightId, int crowns)
    {
        // For crowns, the amount is the quantity; itemId stays 0 and itemConfigName stays null.
        return create(event, sourceKnightId, targetKnightId, Transaction.PayloadType.CROWN, crowns);
    }

    protected static TransactionRecord create (
        Transaction.EventType event, int sourceKnightId, int targetKnightId,
        Transaction.PayloadType payload, int quantity)
    {
        // transactionId stays 0 until the database assigns it on insert.
        TransactionRecord rec = new TransactionRecord();
        // Types are stored by ordinal, so reordering or inserting constants in EventType or
        // PayloadType changes the meaning of stored rows. Add new constants only at the end.
        rec.eventType = event.ordinal();
        rec.sourceKnightId = sourceKnightId;
        rec.targetKnightId = targetKnightId;
        // The time is taken when the record is built, not when it is inserted, and the purge ages
        // rows by it.
        rec.created = new Timestamp(System.currentTimeMillis());
        rec.payloadType = payload.ordinal();
        rec.quantity = quantity;
        return rec;
    }

    // AUTO-GENERATED: METHODS START
    public static Key<TransactionRecord> getKey (long transactionId)
    {
        return newKey(_R, transactionId);
    }
    // AUTO-GENERATED: METHODS END

    static { registerKeyFields(TRANSACTION_ID); }
}
