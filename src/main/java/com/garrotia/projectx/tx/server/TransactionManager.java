package com.garrotia.projectx.tx.server;

import com.google.common.collect.Lists;
import com.google.inject.Inject;
import com.google.inject.Singleton;
import com.samskivert.util.Invoker;
import com.samskivert.util.Lifecycle;
import com.garrotia.cron.server.CronLogic;
import com.garrotia.presents.annotation.MainInvoker;
import com.garrotia.projectx.item.data.Item;
import com.garrotia.projectx.tx.Log;
import com.garrotia.projectx.tx.gwt.Transaction;
import com.garrotia.projectx.tx.server.persist.TransactionRecord;
import com.garrotia.projectx.tx.server.persist.TransactionRepository;
import com.garrotia.projectx.util.Resulting;

import java.util.Collection;
import java.util.Collections;
import java.util.List;

/**
 * Manages transaction logging.
 */
@Singleton
public class TransactionManager
    implements Lifecycle.InitComponent
{
    /**
     * Creates an instance of this manager and registers it with lifecycle system.
     */
    @Inject public TransactionManager (Lifecycle lifecycle)
    {
        // Registering here makes the lifecycle call init once startup begins.
        lifecycle.addComponent(this);
    }

    // from interface Lifecycle.InitComponent
    public void init ()
    {
        // run the purge job at 2:00 AM every day
        Runnable job = new Runnable() {
            public void run () {
                _repo.purgeOldTransactions();
            }
        };
        // The hour is passed as 2, so the purge runs daily at 2:00.
        _cronLogic.scheduleAt(2, "PurgeOldTransactions", job);
    }

    /**
     * Records a knight's shop purchase.
     */
    public void logShopPurchase (int knightId, List<Item> items, int crowns)
    {
        // shop purchase so no source knight (knightId = 0)
        log(Transaction.EventType.SHOP, 0, knightId, deNull(items), -crowns);
    }

    /**
     * Records a knight's shop sale.
     */
    public void logShopSell (int knightId, List<Item> items, int crowns)
    {
        // shop sale so no target knight (knightId = 0)
        log(Transaction.EventType.SHOP, knightId, 0, deNull(items), -crowns);
    }

    /**
     * Records a knight's completed trades.
     */
    public void logTrade (int aKnightId, int bKnightId, Collection<Item> items, int crowns)
    {
        // A trade can move crowns in either direction, so the amount is logged with the sign the
        // caller gives.
        log(Transaction.EventType.TRADE, aKnightId, bKnightId, deNull(items), crowns);
    }

    /**
     * Records a knight's sent mail.
     */
    public void logMailSent (int senderKnightId, int recipientKnightId, List<Item> items, int crowns)
    {
        // The crown amount is logged as given, with no sign change.
        log(Transaction.EventType.MAIL_SENT, senderKnightId, recipientKnightId, deNull(items), crowns);
    }

    /**
     * Records a knight's accepted mail.
     */
    public void logMailAccepted (int senderKnightId, int recipientKnightId, List<Item> items, int crowns)
    {
        // This is logged as a separate event from MAIL_SENT, so one mail can produce rows under
        // both types.
        log(Transaction.EventType.MAIL_ACCPEPTED, senderKnightId, recipientKnightId, deNull(items), crowns);
    }

    /**
     * Builds transaction records for the given items and crowns and persists them.
     */
    protected void log (Transaction.EventType event, int sourceKnight, int targetKnight, Collection<Item> items, int crowns)
    {
        // The crowns row is only added when the amount is nonzero. For example, 3 items plus 50
        // crowns gives capacity 4, while 3 items and 0 crowns gives 3.
        final int c = crowns == 0 ? 0 : 1;
        List<TransactionRecord> txs = Lists.newArrayListWithCapacity(items.size() + c);
        for (Item item : items) {
            // Each item gets its own row, tagged with its id, config name and stack count.
            txs.add(TransactionRecord.ofItems(event, sourceKnight, targetKnight, item.getItemId(), item.getConfig().getName(), item.getCount()));
        }
        if (crowns != 0) {
            txs.add(TransactionRecord.ofCrowns(event, sourceKnight, targetKnight, crowns));
        }
        // The insert runs on the main invoker, so this method returns before anything is
        // persisted.
        _invoker.postUnit(new Resulting<Void>("Transaction log", Log.log, "transactions", txs) {
            @Override public Void invokePersist () throws Exception {
                _repo.insertTransactions(txs);
                this.stop();
                return null;
            }
        });
    }

    /**
     * Lets callers pass a null collection and have it logged as no items.
     */
    protected static <T> Collection<T> deNull (Collection<T> source)
    {
        return source != null ? source : Collections.<T> emptyList();
    }

    @Inject protected @MainInvoker Invoker _invoker;
    @Inject protected TransactionRepository _repo;
    @Inject protected CronLogic _cronLogic;
}
