/*
 * Writes transaction records to the log table and deletes rows whose creation time is older than a
 * fixed age.
 */
package com.garrotia.projectx.tx.server.persist;

import java.sql.Timestamp;
import java.util.List;
import java.util.Set;

import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

/**
 * Stores the transaction log.
 */
@Singleton
public class TransactionRepository extends DepotRepository
{
    @Inject public TransactionRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Inserts the given transactions.
     */
    public void insertTransactions (List<TransactionRecord> txs)
    {
        for (TransactionRecord tx : txs) {
            // Each record is inserted on its own.
            insert(tx);
        }
    }

    /**
     * Deletes the transactions older than {@link #MAX_AGE}.
     */
    public void purgeOldTransactions ()
    {
        // With MAX_AGE at 90 days (7,776,000,000 ms), a run at time T deletes the rows created
        // before T minus that. The 1000L keeps the product in long arithmetic.
        from(TransactionRecord.class).where(TransactionRecord.CREATED.lessThan(
            new Timestamp(System.currentTimeMillis() - MAX_AGE))).delete();
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(TransactionRecord.class);
    }

    /** How long transactions are kept. */
    protected static final long MAX_AGE = 90 * 24 * 60 * 60 * 1000L;
}
