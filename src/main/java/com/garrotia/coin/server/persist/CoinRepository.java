package com.garrotia.coin.server.persist;

import java.sql.Timestamp;
import java.util.List;
import java.util.Map;
import java.util.Set;

import com.google.common.collect.Maps;
import com.samskivert.depot.DepotRepository;
import com.samskivert.depot.PersistenceContext;
import com.samskivert.depot.PersistentRecord;

/**
 * Stores the coins of each account, the reservations held against them and their history.
 * Its writes run on one invoker thread, so a read followed by a write is not interleaved.
 */
public class CoinRepository extends DepotRepository
{
    public CoinRepository (PersistenceContext ctx)
    {
        super(ctx);
    }

    /**
     * Returns the coins available in the account.
     */
    public int getCoinCount (String accountName)
    {
        CoinAccountRecord rec = load(CoinAccountRecord.getKey(accountName));
        // An account with no row counts as holding 0 coins.
        return (rec == null) ? 0 : rec.coins;
    }

    /**
     * Adds coins to the account (or takes them, if negative), noting the change.
     */
    public void addCoins (String accountName, int coins, int type, String description)
    {
        adjust(accountName, coins);
        insert(new CoinHistoryRecord(accountName, coins, type, description));
    }

    /**
     * Takes coins from the account and holds them.
     *
     * @return the reservation's id, or -1 if the account lacks the coins.
     */
    public int reserveCoins (String accountName, int coins)
    {
        // A negative amount is refused; zero passes and creates an empty reservation.
        if (coins < 0 || getCoinCount(accountName) < coins) {
            return -1;
        }
        // The coins leave the account at once. No history entry is written until the reservation
        // is spent or transferred.
        adjust(accountName, -coins);
        CoinReservationRecord rez = new CoinReservationRecord();
        rez.accountName = accountName;
        rez.coins = coins;
        insert(rez);
        return rez.reservationId;
    }

    /**
     * Gives the reserved coins to another account, noting the change on both.
     */
    public void transferCoins (int reservationId, String destAccount, int type,
                               String sourceDescription, String destDescription)
    {
        CoinReservationRecord rez = takeReservation(reservationId);
        // The source already lost the coins when they were reserved, so only its history is
        // written. The destination is credited and noted.
        insert(new CoinHistoryRecord(rez.accountName, -rez.coins, type, sourceDescription));
        addCoins(destAccount, rez.coins, type, destDescription);
    }

    /**
     * Spends the reserved coins, noting the change.
     */
    public void spendCoins (int reservationId, int type, String description)
    {
        CoinReservationRecord rez = takeReservation(reservationId);
        // No account changes, since the coins left at reservation time.
        insert(new CoinHistoryRecord(rez.accountName, -rez.coins, type, description));
    }

    /**
     * Gives the reserved coins back to their account.
     */
    public void returnCoins (int reservationId)
    {
        CoinReservationRecord rez = takeReservation(reservationId);
        // Restores the coins with no history entry, matching the reservation, which wrote none.
        adjust(rez.accountName, rez.coins);
    }

    /**
     * Replaces each account's history entries older than the given time with one entry holding
     * their sum.
     *
     * @return the number of entries replaced.
     */
    public int summarizeHistory (long before, int type, String description)
    {
        Timestamp cutoff = new Timestamp(before);
        List<CoinHistoryRecord> old =
            from(CoinHistoryRecord.class).where(CoinHistoryRecord.TIME.lessThan(cutoff)).select();
        Map<String, Integer> sums = Maps.newHashMap();
        for (CoinHistoryRecord rec : old) {
            Integer sum = sums.get(rec.accountName);
            sums.put(rec.accountName, rec.delta + ((sum == null) ? 0 : sum));
        }
        from(CoinHistoryRecord.class).where(CoinHistoryRecord.TIME.lessThan(cutoff)).delete();
        for (Map.Entry<String, Integer> entry : sums.entrySet()) {
            CoinHistoryRecord sum = new CoinHistoryRecord(
                entry.getKey(), entry.getValue(), type, description);
            // Stamped at the cutoff, which lessThan excludes now but the next pass includes, so
            // old summaries fold into new ones. Accounts that net to 0 still get an entry.
            sum.time = cutoff;
            insert(sum);
        }
        return old.size();
    }

    /**
     * Changes the coins of an account, creating it if need be.
     */
    protected void adjust (String accountName, int delta)
    {
        CoinAccountRecord rec = load(CoinAccountRecord.getKey(accountName));
        if (rec == null) {
            rec = new CoinAccountRecord();
            rec.accountName = accountName;
            rec.coins = delta;
            insert(rec);
        } else {
            updatePartial(CoinAccountRecord.getKey(accountName),
                CoinAccountRecord.COINS, rec.coins + delta);
        }
    }

    /**
     * Loads and deletes a reservation.
     */
    protected CoinReservationRecord takeReservation (int reservationId)
    {
        CoinReservationRecord rez = load(CoinReservationRecord.getKey(reservationId));
        if (rez == null) {
            throw new IllegalArgumentException("No such reservation: " + reservationId);
        }
        // Deleting before returning means a second use of the same id throws instead of moving
        // coins twice.
        delete(CoinReservationRecord.getKey(reservationId));
        return rez;
    }

    @Override
    protected void getManagedRecords (Set<Class<? extends PersistentRecord>> classes)
    {
        classes.add(CoinAccountRecord.class);
        classes.add(CoinReservationRecord.class);
        classes.add(CoinHistoryRecord.class);
    }
}
