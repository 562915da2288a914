package com.garrotia.coin.server;

import com.samskivert.depot.PersistenceContext;
import com.samskivert.jdbc.RepositoryListenerUnit;
import com.samskivert.util.AuditLogger;
import com.samskivert.util.IntResultListener;
import com.samskivert.util.Invoker;
import com.samskivert.util.ResultListener;

import com.garrotia.coin.Log;
import com.garrotia.coin.server.persist.CoinRepository;

/**
 * Manages the coins of accounts: reserving them, then spending, transferring or returning the
 * reservation, with the database work done on the invoker.
 */
public class CoinManager
{
    /** Reported when an account lacks the coins for a reservation. */
    public static class InsufficientFundsException extends Exception
    {
        public InsufficientFundsException (String accountName, int coins)
        {
            super("Insufficient coins [account=" + accountName + ", coins=" + coins + "]");
        }
    }

    /**
     * Creates the manager.
     *
     * @param repo the repository to use, or null to create one over the context.
     * @param exchange a coin exchange to initialize with this manager, or null.
     * @param summarizeNow whether to summarize the coin history at once.
     */
    public CoinManager (PersistenceContext ctx, CoinRepository repo, AuditLogger audit,
                        CoinExchangeManager exchange, Invoker invoker, boolean summarizeNow)
    {
        // A supplied repository is used as is; ctx is consulted only when repo is null.
        _coinRepo = (repo == null) ? new CoinRepository(ctx) : repo;
        _audit = audit;
        _invoker = invoker;
        if (exchange != null) {
            // The exchange is set up before any summarizing is queued, and shows
            // DEFAULT_OFFERS_SHOWN top prices.
            exchange.init(this, invoker, audit, DEFAULT_OFFERS_SHOWN);
        }
        if (summarizeNow) {
            _invoker.postUnit(new Invoker.Unit("CoinManager:summarizeCoinHistory") {
                // Returning false skips handleResult; the work and its logging are all done here.
                @Override public boolean invoke () {
                    summarizeCoinHistory(true);
                    return false;
                }
            });
        }
    }

    /**
     * Returns the coin repository (for use on the invoker thread).
     */
    public CoinRepository getCoinRepository ()
    {
        return _coinRepo;
    }

    /**
     * Reserves coins from the account, reporting the reservation id to the listener, or an
     * {@link InsufficientFundsException} if the account lacks them.
     */
    public void reserveCoins (final String accountName, final int coins,
                              final IntResultListener rl)
    {
        _invoker.postUnit(new RepositoryListenerUnit<Integer>("reserveCoins", toListener(rl)) {
            @Override public Integer invokePersistResult () throws Exception {
                int rezId = _coinRepo.reserveCoins(accountName, coins);
                // The repository signals a shortfall with -1. Turning it into an exception sends
                // the listener to requestFailed rather than reporting -1 as an id.
                if (rezId == -1) {
                    throw new InsufficientFundsException(accountName, coins);
                }
                // Audited only after the reservation is stored, so failed reservations leave no
                // entry.
                audit("reserved", accountName, coins, rezId);
                return rezId;
            }
        });
    }

    /**
     * Gives reserved coins to another account.
     */
    public void transferReservation (final int reservationId, final String destAccount,
                                     final int type, final String sourceDescription,
                                     final String destDescription, ResultListener<Void> rl)
    {
        _invoker.postUnit(new RepositoryListenerUnit<Void>("transferReservation", rl) {
            @Override public Void invokePersistResult () throws Exception {
                // If the reservation is gone the repository throws, so nothing is audited and the
                // listener fails.
                _coinRepo.transferCoins(
                    reservationId, destAccount, type, sourceDescription, destDescription);
                audit("transferred", destAccount, type, reservationId);
                return null;
            }
        });
    }

    /**
     * Spends reserved coins.
     */
    public void spendReservation (final int reservationId, final int type,
                                  final String description, ResultListener<Void> rl)
    {
        _invoker.postUnit(new RepositoryListenerUnit<Void>("spendReservation", rl) {
            @Override public Void invokePersistResult () throws Exception {
                _coinRepo.spendCoins(reservationId, type, description);
                audit("spent", description, type, reservationId);
                return null;
            }
        });
    }

    /**
     * Returns reserved coins to their account.
     */
    public void returnReservation (final int reservationId, ResultListener<Void> rl)
    {
        _invoker.postUnit(new RepositoryListenerUnit<Void>("returnReservation", rl) {
            @Override public Void invokePersistResult () throws Exception {
                // Returned coins are audited with value 0 because returnCoins does not report the
                // amount.
                _coinRepo.returnCoins(reservationId);
                audit("returned", null, 0, reservationId);
                return null;
            }
        });
    }

    /**
     * Condenses the history entries older than {@link #HISTORY_DETAIL_PERIOD} into one entry per
     * account. Must be called on the invoker thread.
     */
    public void summarizeCoinHistory (boolean log)
    {
        // Entries older than now minus 30 days are condensed; the summaries get type 0 and this
        // message key.
        int count = _coinRepo.summarizeHistory(
            System.currentTimeMillis() - HISTORY_DETAIL_PERIOD, 0, "m.coin_history_summary");
        if (log) {
            Log.log.info("Summarized coin history.", "entries", count);
        }
    }

    /**
     * Does nothing without an audit logger; a null account is written as "account=null".
     */
    protected void audit (String action, String account, int value, int reservationId)
    {
        if (_audit != null) {
            _audit.log(action + " rezId=" + reservationId + ", account=" + account +
                ", value=" + value);
        }
    }

    /**
     * Adapts the int listener to the boxed one the unit expects, passing results and failures
     * straight through.
     */
    protected static ResultListener<Integer> toListener (final IntResultListener rl)
    {
        return new ResultListener<Integer>() {
            public void requestCompleted (Integer result) {
                rl.requestCompleted(result);
            }
            public void requestFailed (Exception cause) {
                rl.requestFailed(cause);
            }
        };
    }

    /** Stores the coins. */
    protected CoinRepository _coinRepo;

    /** Records each coin movement, if non-null. */
    protected AuditLogger _audit;

    /** The invoker on which the database work is done. */
    protected Invoker _invoker;

    /** The number of top prices a coin exchange shows. */
    protected static final int DEFAULT_OFFERS_SHOWN = 5;

    /** How long history entries are kept one by one. */
    protected static final long HISTORY_DETAIL_PERIOD = 30 * 24 * 60 * 60 * 1000L;
}
